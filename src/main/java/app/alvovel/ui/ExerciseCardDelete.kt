/*
 * Calls onDelete with the card index fixed when the handler was made.
 */
package app.alvovel.ui

internal class ExerciseCardDelete(private val onDelete: (Int) -> Unit, private val index: Int) : () -> Unit {
    override fun invoke() {
        onDelete(index)
    }
}
