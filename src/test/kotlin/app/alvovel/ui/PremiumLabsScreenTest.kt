/*
 * Drives the app's paid-feature gates in a Robolectric-hosted activity and checks that a user
 * without a purchase stays on the free plan. Each test starts from a clean state, accepts the
 * terms as a returning user, then taps through the Longevity and Hub screens. One test skips the
 * UI and calls the calibration save action directly against the calibration store. Rule order
 * matters: the clean-start rule runs before the compose rule launches the activity.
 */
package app.alvovel.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PremiumLabsScreenTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun restoringPurchasesFromLongevitysGoProKeepsAnUnpaidUserOnTheFreePlan() {
        compose.acceptTermsAsReturningUser()
        // Several nodes can read "Longevity", so the first match is the one tapped.
        compose.onAllNodesWithText("Longevity").onFirst().performClick()
        compose.onNodeWithText("Go Pro").performScrollTo().performClick()
        compose.onNodeWithText("Restore purchases").performScrollTo().performClick()
        // The restore result arrives after recomposition, so the test waits for idle before
        // looking for the plan text.
        compose.waitForIdle()
        compose.onNodeWithText("You are on the free plan.").assertExists()
    }

    @Test
    fun performanceProfileFromTheHubShowsItsProGateForUnpaid() {
        compose.acceptTermsAsReturningUser()
        compose.onNodeWithContentDescription("Hub").performClick()
        compose.onAllNodesWithContentDescription("Performance Profile").onFirst().performClick()
        compose.onNodeWithText("Performance profile is part of Alvovel Pro").assertExists()
        // The anchor form's save button must be absent, not merely disabled, while the gate is
        // shown.
        compose.onNodeWithText("Save anchors").assertDoesNotExist()
    }

    @Test
    fun savedAnchorsKeepOnlyValuesInTheirRange() {
        val store = CalibrationStore.of(compose.activity)
        val typed = List(10) { mutableStateOf("") }
        typed[0].value = "52"
        typed[1].value = "250"
        // The action returns a lambda that is invoked at once; 52 is a usable value and is kept,
        // while 250 is out of range and is stored as no value, as the two asserts below show.
        calibrationSaveAction(typed[0], typed[1], typed[2], typed[3], typed[4], typed[5], typed[6], typed[7], typed[8], typed[9], store::save)()
        assertEquals(52.0, store.read().vo2MaxMlKgMin)
        assertNull(store.read().maxHrBpm)
    }
}
