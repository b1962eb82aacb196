/*
 * Invoking this opens Destination.Premium by passing its route and the held NavHostController to
 * navigateDrillIn.
 */
package app.alvovel.ui

private class OpenPremiumAction(
    private val nav: androidx.navigation.NavHostController,
) : () -> Unit {
    override fun invoke() {
                                    navigateDrillIn(nav, Destination.Premium.route)
                                }
}
