/*
 * Checks that the profile steppers on the Settings screen write straight to the profile store that
 * the rest of the app reads. Each test starts clean, reaches Settings from the hub, taps a stepper
 * found by its content description, and reads the store back. The maximum heart rate test also
 * covers how a manual override sits on top of the age-based estimate and how removing it restores
 * the estimate.
 */
package app.alvovel.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Accepts the terms, then opens Settings from the hub footer as a user would. */
    private fun openSettings() {
        compose.acceptTermsAsReturningUser()
        compose.onNodeWithContentDescription("Hub").performClick()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Training goal").assertExists()
    }

    @Test
    fun theAgeStepperStoresTheAgeTheAppReads() {
        openSettings()
        val profile = ProfileStore.from(compose.activity)
        // The starting age is read rather than assumed, so the test holds whatever default a fresh
        // profile has.
        val age = profile.age
        // Steppers in form order: age, weight, height, max heart rate.
        compose.onAllNodesWithContentDescription("Increase")[0].performClick()
        assertEquals(age + 1, profile.age)
        // The row's content description updates in the same pass, so the UI shows the stored age.
        compose.onNodeWithContentDescription("Age, ${age + 1} years").assertExists()
    }

    @Test
    fun theMaxHeartRateStepperSetsAnOverrideFromTheEstimateAndResetClearsIt() {
        openSettings()
        val profile = ProfileStore.from(compose.activity)
        // hrMax is read before any override, so it holds the estimate.
        val estimate = profile.hrMax
        // Zero stands for no override.
        assertEquals(0, profile.hrMaxOverride)
        // Index 3 is the fourth stepper, max heart rate, and it sits lower on the form, so it is
        // scrolled into view first.
        compose.onAllNodesWithContentDescription("Increase")[3].performScrollTo().performClick()
        // The first step starts from the estimate, so one tap gives estimate + 1 as the override.
        assertEquals(estimate + 1, profile.hrMaxOverride)
        compose.onNodeWithText("Remove manual override").performScrollTo().performClick()
        assertEquals(0, profile.hrMaxOverride)
        // With the override cleared, hrMax falls back to the same estimate as before.
        assertEquals(estimate, profile.hrMax)
    }
}
