/*
 * A no-argument callback that passes index 8 to the stored handler.
 */
package app.alvovel.ui

private class EditAt8Action(
    private val onEditAt: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onEditAt(8)
    }
}
