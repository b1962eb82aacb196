/*
 * A no-argument callback that passes index 6 to the stored handler.
 */
package app.alvovel.ui

private class EditAt6Action(
    private val onEditAt: (Int) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onEditAt(6)
    }
}
