/*
 * Walks a first launch from the terms gate to Today, then checks that the hub is a drill-in and
 * that the Exertion and Sleep tabs open their screens. markOnboarded is called between ticking the
 * checkbox and accepting, so acceptance lands on Today rather than onboarding. At the end it
 * checks that the accepted terms version was stored.
 */
package app.alvovel.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheTermsGateThenTodayWithTheHubAsADrillIn() {
        compose.waitUntil(10_000) {
            compose.onAllNodes(androidx.compose.ui.test.hasText("Accept & Continue")).fetchSemanticsNodes().isNotEmpty()
        }
        // The accept button stays disabled until the checkbox is ticked.
        compose.onNodeWithText("Accept & Continue").assertIsNotEnabled()
        compose.onNodeWithContentDescription("I have read and accept", substring = true).performClick()
        compose.markOnboarded()
        compose.onNodeWithText("Accept & Continue").performClick()
        compose.onNodeWithText("Recovery").assertExists()
        // The hub is a drill-in over Today, so back returns to Today.
        compose.onNodeWithContentDescription("Hub").performClick()
        // Only a substring of the hub's text is checked.
        compose.onNodeWithText("Good", substring = true).assertExists()
        // The back dispatcher is driven on the UI thread, where it has to run.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Recovery").assertExists()
        // The Exertion and Sleep tabs open their screens.
        compose.onAllNodesWithText("Exertion").onFirst().performClick()
        compose.onNodeWithText("Intervals").assertExists()
        compose.onAllNodesWithText("Sleep").onFirst().performClick()
        compose.onNodeWithText("Smart alarm").assertExists()
        assertEquals(
            Terms.CURRENT_VERSION,
            AlvovelPrefs.of(compose.activity).getString(TERMS_ACCEPTED_VERSION_KEY, null),
        )
    }
}
