/*
 * Checks that Pro-only screens reached from Today and from the hub show their Pro gate, rather
 * than their content, to an unpaid user. Both tests begin as a returning user on Today, open the
 * route, then wait for the gate's heading.
 */
package app.alvovel.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MissingRoutesTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun intelligenceFromTodayShowsItsProGateForUnpaid() {
        compose.acceptTermsAsReturningUser()
        // The entry sits below the fold on Today, so it is scrolled into view before the click.
        compose.onNodeWithText("Intelligence · Pro").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Alvovel Intelligence is part of Alvovel Pro")).fetchSemanticsNodes().isNotEmpty() }
        // No plans can be offered, so the gate shows this notice instead.
        compose.onNodeWithText("Plans are not available right now.").assertExists()
    }

    @Test
    fun personalLabFromTheHubShowsItsProGateForUnpaid() {
        compose.acceptTermsAsReturningUser()
        compose.onNodeWithContentDescription("Hub").performClick()
        // Several nodes carry this description; the first one's click action is invoked through
        // semantics, without a touch gesture.
        compose.onAllNodesWithContentDescription("Personal Lab").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Personal Lab is part of Alvovel Pro")).fetchSemanticsNodes().isNotEmpty() }
        // The experiment controls are absent behind the gate.
        compose.onNodeWithText("Start experiment").assertDoesNotExist()
    }
}
