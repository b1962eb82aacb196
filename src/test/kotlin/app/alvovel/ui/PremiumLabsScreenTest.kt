package app.alvovel.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PremiumLabsScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun acceptTerms() {
        compose.waitUntil(10_000) {
            compose.onAllNodes(androidx.compose.ui.test.hasText("Accept & continue")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("I have read and accept", substring = true).performClick()
        compose.onNodeWithText("Accept & continue").performClick()
    }

    @Test
    fun goProFromLongevityShowsTheFreePlanWithNoPlansOffered() {
        acceptTerms()
        compose.onAllNodesWithText("Longevity").onFirst().performClick()
        compose.onNodeWithText("Go Pro").performClick()
        compose.onNodeWithText("You are on the free plan.").assertExists()
        compose.onNodeWithText("Plans are not available right now.").assertExists()
        compose.onNodeWithText("Restore purchases").assertExists()
    }

    @Test
    fun performanceProfileFromTheHubShowsItsProGateForUnpaid() {
        acceptTerms()
        compose.onNodeWithContentDescription("Hub").performClick()
        compose.onAllNodesWithContentDescription("Performance Profile").onFirst().performClick()
        compose.onNodeWithText("Performance profile is part of Alvovel Pro").assertExists()
        compose.onNodeWithText("Save anchors").assertDoesNotExist()
    }
}
