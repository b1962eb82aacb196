/*
 * Captures one exercise so a click can pass it to onPick.
 */
package app.alvovel.ui

private class ExercisePickerPick(private val onPick: (Exercise) -> Unit, private val exercise: Exercise) : () -> Unit {
    override fun invoke() {
        onPick(exercise)
    }
}
