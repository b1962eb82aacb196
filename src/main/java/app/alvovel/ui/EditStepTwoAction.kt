/*
 * Forwards an edit request for the fixed index 2 to the callback.
 */
package app.alvovel.ui

private class EditStepTwoAction(
    private val onEditAt: (Int) -> Unit
) : () -> Unit {
    override fun invoke() {
        onEditAt(2)
    }
}
