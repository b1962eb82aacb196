/*
 * Invoking it passes the stored value, which may be null, to onSelect.
 */
package app.alvovel.ui

private class EnumSectionSelect(
    private val onSelect: (Any?) -> Unit,
    private val value: Any?,
) : () -> Unit {
    override fun invoke() {
        onSelect(value)
    }
}
