/*
 * Wraps onToggle with a stored index, giving a no-argument click handler.
 */
package app.alvovel.ui

private class ExerciseCardToggle(private val onToggle: (Int) -> Unit, private val index: Int) : () -> Unit {
    override fun invoke() {
        onToggle(index)
    }
}
