/*
 * Follows the Hub into Devices & Data and checks that both health sources report unavailable under
 * Robolectric, and that the platform connect button answers with a toast. It also checks that
 * choosing a wearable is kept as the primary source, both in the activity's view model and in
 * BodySourcePolicyStore.
 */
package app.alvovel.ui

import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import app.alvovel.data.BodySourcePolicyStore
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DataSourcesScreenTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theHubOpensDataSourcesWhereHealthConnectReportsUnavailableAndTheChosenWearableIsStoredAndConnected() {
        compose.acceptTermsAsReturningUser()
        compose.onNodeWithContentDescription("Hub").performClick()
        compose.onNodeWithText("Devices & Data").performClick()
        compose.onNodeWithText("Choose your wearable").assertExists()
        // Neither Health Connect nor the Samsung Health SDK is on this phone.
        assertEquals(2, compose.onAllNodesWithText("Unavailable on this phone").fetchSemanticsNodes().size)

        compose.onNodeWithText("Connect Health Connect").performScrollTo().performClick()
        // Draining the main looper on each poll lets the connect attempt post its toast.
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Health Connect is not available on this phone.", ShadowToast.getTextOfLatestToast())

        // The chooser: the Samsung card is picked, then its source is stored and its connection started.
        compose.onNodeWithText("Samsung Galaxy Watch").performScrollTo().performClick()
        compose.onNodeWithText("Use and connect Samsung Galaxy Watch").performScrollTo().performClick()
        // Here the message is awaited as on-screen text, not as a toast.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Samsung Health 6.30.2 or newer is not installed.").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("In use").assertExists()
        // ViewModelProvider on the activity returns the AppViewModel instance the activity already
        // holds, so its live source policy can be read.
        val vm = ViewModelProvider(compose.activity)[AppViewModel::class.java]
        assertEquals("samsung-health", vm.repository.sourcePolicy.value.primarySourceId)
        // The same id is also read from the persisted store, so the choice survives beyond the
        // view model.
        assertEquals("samsung-health", BodySourcePolicyStore.read(compose.activity).primarySourceId)
    }
}
