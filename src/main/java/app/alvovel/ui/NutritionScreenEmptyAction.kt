/*
 * A callback object that does nothing when invoked.
 */
package app.alvovel.ui

private object NutritionScreenEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
