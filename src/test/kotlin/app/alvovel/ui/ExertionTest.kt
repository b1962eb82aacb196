/*
 * Drives MainActivity's Exertion tab through Compose semantics, together with Robolectric shadows
 * for Bluetooth, location and services. streamFromStrap answers whatever scan live heart rate has
 * begun and pushes one measurement through the GATT shadows. seed writes a workout into
 * WhoopRepository and reloads the view model's list. await polls a reader while idling the main
 * looper until a condition holds. CleanStart is applied before the activity rule, and
 * GpsSession.stop runs after each test.
 */
package app.alvovel.ui

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.lifecycle.ViewModelProvider
import app.alvovel.ble.AlvovelActivityService
import app.alvovel.ble.BleHeartRateProbe
import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.HrRow
import app.alvovel.data.HrSample
import app.alvovel.data.StreamBatch
import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutGoal
import app.alvovel.data.WorkoutResponseStore
import app.alvovel.data.WorkoutRow
import app.alvovel.location.GpsSession
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ExertionTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @After
    fun stopGps() {
        GpsSession.stop()
    }

    /**
     * Looked up on each access, so it gives the view model of the activity currently running; repo
     * wraps the same activity.
     */
    private val vm get() = ViewModelProvider(compose.activity)[AppViewModel::class.java]
    private val repo get() = WhoopRepository.from(compose.activity)

    private fun openExertion() {
        compose.acceptTermsAsReturningUser()
        compose.onAllNodesWithText("Exertion").onFirst().performClick()
    }

    /**
     * Idles the main looper on each poll so posted work reaches the tree; substring lets callers
     * match part of a line.
     */
    private fun awaitText(text: String, substring: Boolean = false) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Polls read until done accepts the value, then returns that same value, so callers get what
     * they waited for without a second read; waitUntil throws after 10 seconds.
     */
    private fun <T> await(read: () -> T, done: (T) -> Boolean): T {
        var value = read()
        compose.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            value = read()
            done(value)
        }
        return value
    }

    private fun localWorkouts() = runBlocking { repo.workouts(BodySourceIds.LOCAL_WORKOUTS, 0, Long.MAX_VALUE) }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /**
     * Opens the actions menu of the row at index, the first row by default.
     */
    private fun rowMenu(index: Int = 0) = compose.onAllNodesWithContentDescription("Workout actions")[index].performClick()

    /** Puts a workout in the store as a sync would, and reloads the list. */
    private fun seed(row: WorkoutRow) {
        runBlocking { repo.upsertWorkouts(listOf(row)) }
        vm.loadWorkouts()
        // Waits for a non-empty list, so the row's menu exists before the test uses it.
        await({ vm.workouts.value }) { it.isNotEmpty() }
    }

    /** A strap answers the scan that live HR began, connects through the GATT shadows and sends [bpm]. */
    private fun streamFromStrap(bpm: Int) {
        val adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager::class.java)!!.adapter
        val strap = adapter.getRemoteDevice("C0:FF:EE:00:00:01")
        val advert = byteArrayOf(2, 1, 6, 3, 3, 0x0D, 0x18, 6, 9) + "Strap".toByteArray()
        val result = ScanResult(strap, ScanRecord.parseFromBytes(advert), -50, 0L)
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        // Idling lets the scan result be handled and the connection begin, before single() expects
        // exactly one GATT client.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val gatt = shadowOf(strap).bluetoothGatts.single()
        val measurement = BluetoothGattCharacteristic(BleHeartRateProbe.HEART_RATE_MEASUREMENT_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
        measurement.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0))
        val service = BluetoothGattService(BleHeartRateProbe.HEART_RATE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(measurement)
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(gatt).allowCharacteristicNotification(measurement)
        shadowOf(strap).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        // bpm goes in the low byte after flag 0x01, with a zero high byte, so only values up to
        // 255 survive toByte; the tests use 132 and 140.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, measurement, byteArrayOf(0x01, bpm.toByte(), 0x00))
    }

    private fun enableBluetooth(vararg more: String) {
        val app = RuntimeEnvironment.getApplication()
        // Extra permissions, such as fine location, are granted alongside the two Bluetooth ones.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, *more)
        shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
    }

    @Test
    fun intervalsShowTheStrapsLiveHeartRateThatStartConnects() {
        enableBluetooth()
        openExertion()
        compose.onNodeWithText("Intervals").performClick()
        // Start begins the live heart-rate scan that the strap then answers.
        compose.onNodeWithText("Start").performClick()
        streamFromStrap(132)
        // The round line shows the streamed value.
        awaitText("Round 1 / 8 · 132 bpm")
        // Paused and started again, the connected strap is kept: no new scan begins.
        compose.onNodeWithText("Pause").performClick()
        compose.onNodeWithText("Start").performClick()
        assertEquals(false, vm.standardLiveHr.value.scanning)
        assertEquals("Strap", vm.standardLiveHr.value.connectedName)
    }

    @Test
    fun aLiveRunWithGpsAndTheStrapsHeartRateIsPausedFinishedAndStored() {
        val app = RuntimeEnvironment.getApplication()
        enableBluetooth(Manifest.permission.ACCESS_FINE_LOCATION)
        openExertion()
        // Running is the preferred start sport, a distance sport, so GPS starts on.
        compose.onNodeWithText("GPS on").assertExists()
        compose.onNodeWithText("Start workout").performClick()
        // The running workout uses the preferred sport.
        assertEquals("Running", vm.activeWorkout.value!!.sport.name)

        // The strap found by the scan that Start began streams 140 bpm.
        streamFromStrap(140)
        awaitText("140 bpm")

        // The activity service that Start asked for, run as the platform would; it streams GPS fixes.
        val intent = shadowOf(app).nextStartedService
        assertEquals(AlvovelActivityService::class.java.name, intent.component!!.className)
        // Robolectric records a started service without running it, so it is built and started
        // here by hand.
        Robolectric.buildService(AlvovelActivityService::class.java, intent).create().startCommand(0, 1)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Waits until the service has registered a GPS request before any fix is sent.
        await({ shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size }) { it > 0 }
        val t0 = System.currentTimeMillis()
        // Fixes ten seconds apart on the device clock, as the request's two-second interval wants.
        fun fix(i: Int) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                // Each fix is 0.0005 degrees of latitude further north, about 55 m, so fixes 0 to
                // 3 span about 167 m, above the 100 m asserted at the end.
                latitude = 45.0 + i * 0.0005; longitude = 7.0; accuracy = 5f; time = t0 + i * 10_000L
                elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
            })
        }
        (0..3).forEach(::fix)
        // Fixes 0 to 3 all land in the track.
        await({ vm.activeWorkout.value!!.track.size }) { it == 4 }

        // Paused, a fix adds nothing to the route; resumed, the pause is kept as a closed window.
        compose.onNodeWithText("Pause").performScrollTo().performClick()
        compose.onNodeWithText("PAUSED").assertExists()
        assertNotNull(vm.activeWorkoutSessionStore.read()!!.pausedAtMs)
        // Fix 4 arrives while paused; the track must stay at 4 points.
        fix(4)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, vm.activeWorkout.value!!.track.size)
        compose.onNodeWithText("Resume").performScrollTo().performClick()
        assertEquals(1, vm.activeWorkout.value!!.pauseWindows.size)

        compose.onNodeWithText("End").performScrollTo().performClick()
        // Done once a single local row exists and the session store is cleared; the !! holds
        // because await only returns a value that passed done.
        val row = await({ localWorkouts().singleOrNull() }) { it != null && vm.activeWorkoutSessionStore.read() == null }!!
        assertEquals("Running", row.sport)
        assertTrue(row.distanceM!! > 100.0)
        assertNotNull(row.routePolyline)
        assertNull(vm.activeWorkout.value)
        // The finished workout asks for its check-in.
        awaitText("Log your workout response")
    }

    @Test
    fun theTabShowsTodaysRaisedHeartRateMinutesFromTheSourceThatScoredTheDaysEffort() {
        val source = BodySourceIds.HEALTH_CONNECT
        val now = System.currentTimeMillis() / 1_000L
        // Forty minutes of one day: today's, or in the first forty minutes after midnight the last of yesterday,
        // which is still the logical day.
        val date = LocalDate.now().let { if (now - it.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() < 40 * 60) it.minusDays(1) else it }
        val dayStart = date.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        // Samples end at now, capped at the day's last second. Every 30 s across 40 minutes gives
        // 81 readings, from end - 2400 to end.
        val end = minOf(now, dayStart + 86_399)
        val samples = (end - 40 * 60..end step 30).map { HrRow(it, 165) }
        runBlocking {
            repo.upsertDailyMetrics(listOf(DailyMetric(deviceId = source, day = date.toString(), restingHr = 55)))
            repo.insert(StreamBatch(hr = samples), source)
            vm.recomputePublicSourceResult(source, 1)
        }
        openExertion()
        awaitText("Heart-rate evidence")
        // Each minute at 165 bpm is above 60% of the reserve between the resting 55 and the profile's maximum.
        val minutes = samples.map { (it.ts - dayStart) / 60 }.distinct().size
        compose.onNodeWithText("0 moderate · $minutes vigorous min").assertExists()
    }

    @Test
    fun aManualWorkoutThatEndsBeforeItStartsIsRefusedThenAddedAndEdited() {
        openExertion()
        compose.onNodeWithText("Add workout").performClick()
        field("Sport").performTextInput("Yoga")
        // Times are clock times today; 00:01 to 00:00 ends before it starts.
        field("Start").performTextInput("00:01")
        field("End").performTextInput("00:00")
        compose.onNodeWithText("Add").performClick()
        // The form stays open with a hint instead of saving.
        compose.onNodeWithText("Add Workout").assertExists()
        compose.onNodeWithText("valid times like 10:00–10:30", substring = true).assertExists()
        assertTrue(localWorkouts().isEmpty())

        field("End").performTextClearance()
        field("End").performTextInput("00:31")
        compose.onNodeWithText("Add").performClick()
        val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        val added = await({ localWorkouts().singleOrNull() }) { it != null }!!
        // 00:01 and 00:31 become midnight + 60 and midnight + 1860 seconds today.
        assertEquals(listOf("Yoga", "manual", midnight + 60, midnight + 31 * 60), listOf(added.sport, added.source, added.startTs, added.endTs))

        await({ vm.workouts.value }) { it.isNotEmpty() }
        rowMenu()
        compose.onNodeWithText("Edit…").performClick()
        compose.onNodeWithText("Edit Workout").assertExists()
        field("kcal").performTextInput("180")
        compose.onNodeWithText("Save").performClick()
        val edited = await({ localWorkouts() }) { it.singleOrNull()?.energyKcal == 180.0 }.single()
        // Editing the energy keeps the original start and end.
        assertEquals(added.startTs to added.endTs, edited.startTs to edited.endTs)
    }

    @Test
    fun aSyncedWorkoutGetsAnotherSportAndIsThenDeletedWithItsOverride() {
        openExertion()
        val start = System.currentTimeMillis() / 1000 - 7_200
        seed(WorkoutRow(BodySourceIds.HEALTH_CONNECT, start, start + 1_800, "Walking", "health-connect", avgHr = 110))
        rowMenu()
        compose.onNodeWithText("Change sport…").performClick()
        compose.onNodeWithText("More sports").performScrollTo().performClick()
        // A partial search finds Paddling, which is tapped inside the picker dialog.
        field("Search sports").performTextInput("padd")
        compose.onNode(hasText("Paddling") and hasAnyAncestor(isDialog())).performClick()
        await({ vm.workouts.value.map { it.sport } }) { it == listOf("Paddling") }
        // The stored row keeps its sport; the choice is an override.
        assertEquals("Walking", runBlocking { repo.workouts(BodySourceIds.HEALTH_CONNECT, 0, Long.MAX_VALUE) }.single().sport)

        rowMenu()
        compose.onNodeWithText("Delete").performClick()
        // Delete removes the stored Health Connect row, and the list then empties.
        await({ runBlocking { repo.workouts(BodySourceIds.HEALTH_CONNECT, 0, Long.MAX_VALUE) } }) { it.isEmpty() }
        await({ vm.workouts.value }) { it.isEmpty() }
    }

    @Test
    fun aDetectedWorkoutIsDismissedAsNotAWorkout() {
        openExertion()
        val start = System.currentTimeMillis() / 1000 - 7_200
        val detected = WorkoutRow("alvovel-auto-detected-alvovel", start, start + 1_200, "detected", "alvovel-auto-detected-alvovel")
        // Zero-bpm samples every 5 s across the first 600 s of the detection.
        runBlocking { repo.cacheHrSamples((0..600 step 5).map { HrSample(detected.deviceId, start + it, 0) }) }
        seed(detected)
        // A window whose samples all read zero has no curve to draw.
        compose.onNodeWithText("Activity").performClick()
        awaitText("No HR samples for this workout.")
        rowMenu()
        // A detection with no sport yet is offered a choice, not a change.
        compose.onNodeWithText("Choose sport…").assertExists()
        compose.onNodeWithText("Dismiss (not a workout)").performClick()
        await({ vm.workouts.value }) { it.isEmpty() }
        // Dismissal hides the detection from the list, while its stored row stays.
        assertEquals(1, runBlocking { repo.workouts(detected.deviceId, 0, Long.MAX_VALUE) }.size)
    }

    @Test
    fun theCheckInAfterAWorkoutIsStoredForItsSession() {
        openExertion()
        val start = System.currentTimeMillis() / 1000 - 3_600
        val row = WorkoutRow(BodySourceIds.LOCAL_WORKOUTS, start, start + 1_800, "Running", "manual")
        // Setting the pending assessment directly opens the check-in, as a finished workout does.
        vm._pendingWorkoutAssessment.value = row
        awaitText("Log your workout response")
        compose.onNodeWithText("RPE 5/10").assertExists()
        // The RPE slider is found by its 1 to 10 range at value 5 with 8 steps, then set to 8.
        compose.onAllNodes(androidx.compose.ui.test.hasProgressBarRangeInfo(androidx.compose.ui.semantics.ProgressBarRangeInfo(5f, 1f..10f, 8)))
            .onFirst().performSemanticsAction(SemanticsActions.SetProgress) { it(8f) }
        compose.onNodeWithText("Strength").performScrollTo().performClick()
        // The first toggle beside the pain label is switched on.
        compose.onAllNodes(isToggleable() and hasAnySibling(hasText("Pain during or after")))[0].performScrollTo().performClick()
        compose.onNodeWithText("Save check-in").performClick()
        // The response is keyed by the workout's day and its start seconds.
        val day = workoutDayKey(row)
        val saved = await({ runBlocking { WorkoutResponseStore(repo).load(day, start) } }) { it != null }!!
        // The technique concern was never touched, so it stays false.
        assertEquals(listOf<Any>(8, WorkoutGoal.STRENGTH, true, false), listOf(saved.rpe, saved.goal, saved.painDuringOrAfter, saved.techniqueConcern))
        // Saving clears the pending assessment, which closes the prompt.
        await({ vm.pendingWorkoutAssessment.value }) { it == null }
        compose.onNodeWithText("Log your workout response").assertDoesNotExist()
    }
}
