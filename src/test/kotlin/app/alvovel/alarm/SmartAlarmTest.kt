/*
 * Robolectric tests of the smart alarm. The first drives the Compose screens into the wake-window
 * screen, switches the alarm on, picks a 15-minute window, and checks that the AlarmManager alarm,
 * the SmartAlarmStore times and the "Next window" line agree. The second starts a workout, seeds
 * the store by hand and feeds heart-rate values through the app's live state, so the running
 * service can be seen to pull the deadline forward only inside the window.
 */
package app.alvovel.alarm

import android.app.AlarmManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import app.alvovel.AlvovelApplication
import app.alvovel.analytics.Sport
import app.alvovel.ble.AlvovelActivityService
import app.alvovel.ui.AppViewModel
import app.alvovel.ui.CleanStart
import app.alvovel.ui.MainActivity
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import app.alvovel.ui.acceptTermsAsReturningUser
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

@RunWith(RobolectricTestRunner::class)
class SmartAlarmTest {
    /**
     * The lower order makes CleanStart the outer rule, so it runs before the activity is launched
     * and finishes after it is torn down.
     */
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val app get() = compose.activity.application as AlvovelApplication

    @Test
    fun switchingThePhoneAlarmOnInTheWakeWindowScreenSetsTheAlarmClockAtTheWindowsDeadline() {
        // With exact alarms allowed on the shadow AlarmManager, the screen can schedule its
        // alarm-clock alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        compose.acceptTermsAsReturningUser()
        compose.onAllNodesWithText("Sleep").onFirst().performClick()
        compose.onNodeWithText("Smart alarm").performClick()
        compose.onNode(isToggleable()).performClick()
        // A window changed after switching on moves the window's start and the line that shows it.
        compose.onNodeWithText("15 min").performClick()

        // The screen's view model: lifecycle's factory singleton may hand it an earlier test's Application.
        val ctx = ViewModelProvider(compose.activity)[AppViewModel::class.java].appContext
        val store = SmartAlarmStore.from(ctx)
        // The !! fails the test if no alarm was scheduled.
        val alarm = shadowOf(ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager).peekNextScheduledAlarm()!!
        assertEquals(store.scheduledDeadlineMs, alarm.triggerAtTime)
        // The 15-minute choice puts the window start 900 000 ms before the deadline, so a 07:00
        // deadline gives a 06:45 start.
        assertEquals(store.scheduledDeadlineMs - 15 * 60_000L, store.scheduledWindowStartMs)
        assertTrue(store.scheduledWindowStartMs > System.currentTimeMillis())
        val fmt = DateTimeFormatter.ofPattern("EEE HH:mm").withZone(ZoneId.systemDefault())
        // The start time is formatted in the device zone as, for example, "Mon 06:45"; substring
        // matching is used because the line carries more text.
        compose.onNodeWithText("Next window: " + fmt.format(Instant.ofEpochMilli(store.scheduledWindowStartMs)), substring = true).assertExists()
    }

    @Test
    fun duringAWorkoutTheServiceWakesEarlyOnlyWhenHeartRateRisesInsideTheWindow() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val vm = AppViewModel(app)
        vm.startWorkout(Sport(56, "Running", isDistanceSport = true), false)
        // Starting a workout must start AlvovelActivityService, which is read from the shadow's
        // queue of started services.
        assertEquals(AlvovelActivityService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        val store = SmartAlarmStore.from(app)
        val now = System.currentTimeMillis()
        store.enabled = true
        // The window opens 10 minutes from now and the deadline falls 30 minutes from now.
        store.scheduledWindowStartMs = now + 600_000L
        store.scheduledDeadlineMs = now + 1_800_000L
        // Creating and starting the service by hand runs its start path, so it is listening to
        // live heart rate before any samples arrive.
        Robolectric.buildService(AlvovelActivityService::class.java).create().startCommand(0, 1)
        var n = 0
        fun feed(bpm: Int, times: Int) = repeat(times) {
            // Raising samplesThisSession on every write keeps each state distinct even when the
            // bpm repeats; without it MutableStateFlow would drop an equal value.
            app.liveHr._state.value = app.liveHr._state.value.copy(liveBpm = bpm, samplesThisSession = ++n)
            // Idling the main looper lets the service handle each sample before the next one is
            // written.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A rise from 50 to 60 before the window opens must leave the deadline unchanged.
        feed(50, 12); feed(60, 5)
        assertEquals(now + 1_800_000L, store.scheduledDeadlineMs)

        // Moving the start one minute into the past puts now inside the window.
        store.scheduledWindowStartMs = now - 60_000L
        feed(50, 12)
        assertEquals(now + 1_800_000L, store.scheduledDeadlineMs)
        feed(60, 5)
        // The same rise inside the window pulls the deadline to less than a minute from now.
        assertTrue(store.scheduledDeadlineMs < now + 60_000L)
    }
}
