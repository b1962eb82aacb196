/*
 * Checks that a non-owner sees no Diagnostics entry in the Hub. It then mounts the Diagnostics
 * route on its own in a two-route NavHost that replaces the activity's content, and checks that
 * the route leads straight back to Today without drawing the diagnostics screen.
 */
package app.alvovel.ui

import androidx.activity.compose.setContent
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import app.alvovel.billing.PremiumAccess
import app.alvovel.billing.PremiumTier
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiagnosticsRouteTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theHubOffersNoDiagnosticsToANonOwnerAndTheRoutePopsBack() {
        compose.acceptTermsAsReturningUser()
        compose.onNodeWithContentDescription("Hub").performClick()
        compose.onNodeWithContentDescription("Settings").assertExists()
        compose.onNodeWithContentDescription("Diagnostics").assertDoesNotExist()

        // The route itself, as the NavHost holds it, with the owner check AlvovelRoot makes.
        val owner = PremiumAccess.resolve(compose.activity, hasActivePlaySubscription = false).tier == PremiumTier.FOUNDER
        val viewModel = ViewModelProvider(compose.activity)[AppViewModel::class.java]
        lateinit var nav: NavHostController
        compose.runOnUiThread {
            // setContent on the UI thread swaps the whole app UI for this minimal graph, which
            // still shares the activity's AppViewModel.
            compose.activity.setContent {
                nav = rememberNavController()
                NavHost(nav, startDestination = Destination.Today.route) {
                    composable(Destination.Today.route) { Text("today") }
                    composable(Destination.Diagnostics.route) { DiagnosticsDestination(owner, viewModel, nav) }
                }
            }
        }
        // Waits for the first composition so that nav is assigned before navigate uses it; reading
        // the lateinit any earlier would throw.
        compose.waitForIdle()
        compose.runOnUiThread { nav.navigate(Destination.Diagnostics.route) }
        compose.waitForIdle()
        // After the navigation the back stack is on Today again, and no diagnostics title was
        // drawn.
        assertEquals(Destination.Today.route, nav.currentDestination?.route)
        compose.onNodeWithText("Alvovel Diagnostics").assertDoesNotExist()
    }
}
