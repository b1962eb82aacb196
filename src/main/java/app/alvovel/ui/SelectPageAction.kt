/*
 * Reports a fixed page to the selection callback and always answers true.
 */
package app.alvovel.ui

private class SelectPageAction(
    private val onSelect: (TodayWorkspacePage) -> Unit,
    private val page: TodayWorkspacePage,
) : () -> Boolean {
    override operator fun invoke(): Boolean {
        onSelect(page)
        return true
    }
}
