package app.alvovel.ui

/**
 * Wraps a tab-click callback as a Boolean function that runs it, then returns true.
 */
private class AppRootBottomTabClick4(
    private val onTabClick: () -> Unit
) : () -> Boolean {
    override fun invoke(): Boolean {
                        onTabClick()
                        return true
                    }
}
