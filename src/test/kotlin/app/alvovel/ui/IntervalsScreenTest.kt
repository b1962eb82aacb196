/*
 * Checks the interval timer on the Exertion tab: shortening the work phase, starting, the steppers
 * locking while it runs, and the switch into the rest phase. Time is moved only by the test's main
 * clock, so phase changes happen exactly when the test advances it.
 */
package app.alvovel.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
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
class IntervalsScreenTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theTimerRunsWorkThenRestAndLocksTheSteppersWhileRunning() {
        compose.acceptTermsAsReturningUser()
        // "Exertion" labels more than one node, so the first one, taken as the tab, is clicked.
        compose.onAllNodesWithText("Exertion").onFirst().performClick()
        compose.onNodeWithText("Intervals").performClick()
        // Work 30 s down to 15 s, then start: one 15 s work phase leads into the 30 s rest.
        repeat(3) { compose.onNodeWithContentDescription("Decrease Work").performClick() }
        compose.onNodeWithText("15 sec").assertExists()
        compose.onNodeWithText("Start").performClick()
        compose.onNodeWithContentDescription("Increase Rounds").assertIsNotEnabled()
        compose.onNodeWithText("Pause to change work, rest, or rounds.").assertExists()
        // Sixteen seconds of virtual time cover the 15 s of work plus one second into the 30 s
        // rest, hence 0:29.
        compose.mainClock.advanceTimeBy(16_000)
        compose.onNodeWithText("REST").assertExists()
        compose.onNodeWithText("0:29").assertExists()
        // Still round 1 of 8: the round count moves on only after the rest, not after the work.
        compose.onNodeWithText("Round 1 / 8", substring = true).assertExists()
    }
}
