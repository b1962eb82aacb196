/*
 * A no-argument callback that passes index 7 to the stored handler.
 */
package app.alvovel.ui

private class EditAt7Action(
    private val onEditAt: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onEditAt(7)
    }
}
