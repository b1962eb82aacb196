/*
 * Ignores its argument and returns null for every item.
 */
package app.alvovel.ui

private object ExercisePickerItemsSpanDefault : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
