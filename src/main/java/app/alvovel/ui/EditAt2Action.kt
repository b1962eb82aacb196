/*
 * A no-argument callback that passes index 2 to the stored handler.
 */
package app.alvovel.ui

private class EditAt2Action(
    private val onEditAt: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onEditAt(2)
    }
}
