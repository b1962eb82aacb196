/*
 * Wraps a tab-click callback as a Boolean function that runs it, then returns true.
 */
package app.alvovel.ui

private class AppRootBottomTabClick1(
    private val onTabClick: () -> Unit
) : () -> Boolean {
    override fun invoke(): Boolean {
                        onTabClick()
                        return true
                    }
}
