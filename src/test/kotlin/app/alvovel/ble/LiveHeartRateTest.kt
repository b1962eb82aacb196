package app.alvovel.ble

import android.os.Looper
import app.alvovel.analytics.Sport
import app.alvovel.data.BodySourceIds
import app.alvovel.data.WhoopDatabase
import app.alvovel.data.WorkoutRow
import app.alvovel.ui.AppViewModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveHeartRateTest {
    @After
    fun close() = WhoopDatabase.close()

    @Test
    fun aWorkoutStartedAsTheWorkoutsScreenDoesIsSavedWhenItEnds() {
        val vm = AppViewModel(RuntimeEnvironment.getApplication())
        vm.startWorkout(Sport(56, "Running", isDistanceSport = true), false)
        val open = vm.activeWorkout.value!!
        assertEquals("Running", open.sport.name)
        assertFalse(open.gpsEnabled)
        assertEquals(open.startMs, vm.activeWorkoutSessionStore.read()!!.startMs)

        vm.endWorkout(writeToHealthConnect = false)
        var row: WorkoutRow? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (row == null || vm.activeWorkoutSessionStore.read() != null) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            row = runBlocking { vm.repository.workouts(BodySourceIds.LOCAL_WORKOUTS, 0, Long.MAX_VALUE) }.singleOrNull()
        }
        assertNull(vm.activeWorkout.value)
        assertEquals(open.startMs / 1000, row!!.startTs)
        assertEquals("Running", row!!.sport)
    }

    @Test
    fun heartRateMeasurementsReadEightAndSixteenBitValues() {
        assertEquals(72, parseHeartRateMeasurement(byteArrayOf(0x00, 72)))
        assertEquals(200, parseHeartRateMeasurement(byteArrayOf(0x01, 0xC8.toByte(), 0x00)))
        assertNull(parseHeartRateMeasurement(byteArrayOf(0x01, 0x2C, 0x01)))
        assertNull(parseHeartRateMeasurement(byteArrayOf(0x01, 72)))
        assertNull(parseHeartRateMeasurement(byteArrayOf(0x00, 20)))
    }

    private fun device(address: String, bonded: Boolean = false, services: List<String> = listOf("180D")) =
        BleHeartRateProbeDevice("Strap", address, -60, true, services, emptyList(), 0L, bonded)

    @Test
    fun theAutomaticSensorIsThePreferredOneOrTheOnlyBondedOneButNeverAGuess() {
        val a = device("AA")
        val b = device("BB", bonded = true)
        val band = device("CC", bonded = true, services = listOf("61080001"))
        assertEquals(a, selectAutomaticLiveHrCandidate(listOf(a, b, band), preferredAddress = "aa"))
        assertEquals(b, selectAutomaticLiveHrCandidate(listOf(a, b, band)))
        assertNull(selectAutomaticLiveHrCandidate(listOf(a, device("DD"))))
    }
}
