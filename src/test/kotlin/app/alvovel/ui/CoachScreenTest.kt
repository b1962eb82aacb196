/*
 * Compose tests run on MainActivity under Robolectric. The first reaches the Coach screen through
 * Hub after the daily model has settled and checks that the grounded directive's doNow text is
 * shown. The second calls the pure coachConversationForPlanDay on hand-built memory events.
 * CleanStart runs as rule order 0, before the activity rule, so the activity starts on clean
 * state.
 */
package app.alvovel.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import app.alvovel.ai.ChatMsg
import app.alvovel.analytics.CoachMemoryEvent
import app.alvovel.analytics.CoachMemoryType
import app.alvovel.data.DailyMetric
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CoachScreenTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theHubCoachShowsTodaysGroundedPlan() {
        compose.acceptTermsAsReturningUser()
        // After the returning-user path this is the activity's own view model, the one the screens
        // read from.
        val vm = ViewModelProvider(compose.activity)[AppViewModel::class.java]
        runBlocking {
            vm.repository.upsertDailyMetrics((0L..13L).map { ago ->
                DailyMetric(vm.deviceId, journalDayKey(ago), totalSleepMin = 440.0, restingHr = 52, avgHrv = 60.0, recovery = 70.0, strain = 40.0)
            })
            // The refresh runs inside runBlocking, so the publication has settled before the
            // immediate assertion below without any wait.
            vm.refreshLiveDailyBundle()
        }
        assertEquals(DailyModelPublication.Phase.SETTLED, vm.dailyModelPublication.value.phase)
        val directive = vm.dailyModelPublication.value.live!!.groundedCoach.directive
        compose.onNodeWithContentDescription("Hub").performClick()
        compose.onNodeWithContentDescription("Coach").performClick()
        compose.onNodeWithText(directive.doNow).assertExists()
    }

    @Test
    fun aPlanDaysThreadHoldsOnlyThatDaysQuestionsAndAnswersInOrder() {
        // The fingerprint is set to the detail, so every built event is distinct.
        fun event(type: CoachMemoryType, day: String, detail: String) = CoachMemoryEvent(type, 0, day, "", detail, fingerprint = detail)
        val events = listOf(
            event(CoachMemoryType.QUESTION, "2026-01-02", "q"),
            event(CoachMemoryType.ANSWER, "2026-01-01", "yesterday"),
            event(CoachMemoryType.PROFILE, "2026-01-02", "profile"),
            event(CoachMemoryType.ANSWER, "2026-01-02", "a"),
        )
        // Only the given day's QUESTION and ANSWER events survive, as user and assistant messages
        // in list order. The profile event and the other day's answer are dropped.
        assertEquals(listOf(ChatMsg("user", "q"), ChatMsg("assistant", "a")), coachConversationForPlanDay(events, "2026-01-02"))
        // A blank day matches no event and gives an empty thread.
        assertEquals(emptyList<ChatMsg>(), coachConversationForPlanDay(events, " "))
    }
}
