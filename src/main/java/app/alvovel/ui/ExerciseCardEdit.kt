/*
 * Binds a card index so onEdit can be fired without arguments.
 */
package app.alvovel.ui

private class ExerciseCardEdit(private val onEdit: (Int) -> Unit, private val index: Int) : () -> Unit {
    override fun invoke() {
        onEdit(index)
    }
}
