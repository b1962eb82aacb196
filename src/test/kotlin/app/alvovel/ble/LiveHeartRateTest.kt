/*
 * Exercises live heart-rate handling under Robolectric. An AppViewModel workout is started and
 * ended, and the test polls until its row lands in the repository. A BleHeartRateProbe is driven
 * through shadowed scan, GATT connect and notification callbacks until its state and its stored
 * samples show the reading. Two plain helpers, the measurement parser and the automatic sensor
 * selector, are checked with fixed inputs. The database that the tests reach is closed after each
 * one.
 */
package app.alvovel.ble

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
import android.os.Looper
import app.alvovel.analytics.Sport
import app.alvovel.data.BodySourceIds
import app.alvovel.data.WhoopDatabase
import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutRow
import app.alvovel.ui.AppViewModel
import java.time.Duration
import java.util.UUID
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
        // The second argument is false, and the assertions below show it as gpsEnabled being false
        // even though Running is a distance sport.
        vm.startWorkout(Sport(56, "Running", isDistanceSport = true), false)
        val open = vm.activeWorkout.value!!
        assertEquals("Running", open.sport.name)
        assertFalse(open.gpsEnabled)
        // The open workout is also persisted: the session store must already hold the same start
        // time, and the loop below waits for it to be cleared.
        assertEquals(open.startMs, vm.activeWorkoutSessionStore.read()!!.startMs)

        // Ending completes later, so the loop polls. Each pass idles the main looper to run posted
        // work, then queries the local workouts source. It stops once exactly one row exists and
        // the session store is empty, and it fails after 10 seconds of wall time.
        vm.endWorkout(writeToHealthConnect = false)
        var row: WorkoutRow? = null
        val deadline = System.currentTimeMillis() + 10_000
        while (row == null || vm.activeWorkoutSessionStore.read() != null) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            // singleOrNull gives null for zero rows and also for more than one, so a duplicate
            // save keeps the loop running until the deadline.
            row = runBlocking { vm.repository.workouts(BodySourceIds.LOCAL_WORKOUTS, 0, Long.MAX_VALUE) }.singleOrNull()
        }
        assertNull(vm.activeWorkout.value)
        // The stored start is in seconds while the session's is in milliseconds; for example
        // 1_700_000_123_456 ms must become 1_700_000_123 s, with integer division dropping the
        // remainder.
        assertEquals(open.startMs / 1000, row!!.startTs)
        assertEquals("Running", row!!.sport)
    }

    @Test
    fun aScannedStrapIsConnectedAndItsMeasurementsBecomeLiveBpmAndStoredSamples() {
        val app = RuntimeEnvironment.getApplication()
        // Permissions and an enabled adapter are set before connectLiveHeartRate, because that
        // call begins the scan whose callbacks are fired below.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
        shadowOf(adapter).setEnabled(true)
        val repo = WhoopRepository.from(app)
        val probe = BleHeartRateProbe(app, repo)
        probe.connectLiveHeartRate()
        val strap = adapter.getRemoteDevice("C0:FF:EE:00:00:01")
        // Flags, the heart-rate service 0x180D in the service list, and the name "Strap".
        val advert = byteArrayOf(2, 1, 6, 3, 3, 0x0D, 0x18, 6, 9) + "Strap".toByteArray()
        val result = ScanResult(strap, ScanRecord.parseFromBytes(advert), -50, 0L)
        // Every scan callback registered on the shadow scanner receives the same advert. Idling
        // the looper for 10 seconds then runs delayed work, after which exactly one GATT client
        // must exist for the strap, as single() asserts.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))

        val gatt = shadowOf(strap).bluetoothGatts.single()
        // The heart-rate service is built by hand: a notify-capable measurement characteristic
        // with the standard client characteristic configuration descriptor, so the probe can
        // discover it and enable notifications once connected.
        val measurement = BluetoothGattCharacteristic(
            BleHeartRateProbe.HEART_RATE_MEASUREMENT_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0,
        )
        measurement.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0))
        val service = BluetoothGattService(BleHeartRateProbe.HEART_RATE_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(measurement)
        shadowOf(gatt).addDiscoverableService(service)
        shadowOf(gatt).allowCharacteristicNotification(measurement)
        // The advertised name is already in the probe's state when this callback returns, without
        // any looper idling.
        shadowOf(strap).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        assertEquals("Strap", probe.state.value.connectedName)

        // A notification with flag byte 0x01 and value bytes 0x8C, 0x00 must surface as 140 bpm.
        // It must also mark the state as streaming, with the heart-rate service available.
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, measurement, byteArrayOf(0x01, 0x8C.toByte(), 0x00))
        assertEquals(140, probe.state.value.liveBpm)
        assertTrue(probe.state.value.streaming)
        assertTrue(probe.state.value.liveHeartRateServiceAvailable)
        // The stored sample is not visible at once, so this polls with real sleeps until exactly
        // one 140 bpm reading exists for the LIVE_HEART_RATE source.
        val deadline = System.currentTimeMillis() + 10_000
        while (runBlocking { repo.hrSamples(BodySourceIds.LIVE_HEART_RATE, 0, Long.MAX_VALUE, 10) }.map { it.bpm } != listOf(140)) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            Thread.sleep(10)
        }
    }

    @Test
    fun heartRateMeasurementsReadEightAndSixteenBitValues() {
        // In this file 72, 140 and 200 are accepted, while 20 and 300 come back null. A 16-bit
        // flag followed by only one value byte is also null.
        assertEquals(72, parseHeartRateMeasurement(byteArrayOf(0x00, 72)))
        assertEquals(200, parseHeartRateMeasurement(byteArrayOf(0x01, 0xC8.toByte(), 0x00)))
        assertNull(parseHeartRateMeasurement(byteArrayOf(0x01, 0x2C, 0x01)))
        assertNull(parseHeartRateMeasurement(byteArrayOf(0x01, 72)))
        assertNull(parseHeartRateMeasurement(byteArrayOf(0x00, 20)))
    }

    /**
     * Builds a candidate that differs only in address, bond state and advertised services; 180D,
     * the standard heart-rate service id, is the default list.
     */
    private fun device(address: String, bonded: Boolean = false, services: List<String> = listOf("180D")) =
        BleHeartRateProbeDevice("Strap", address, -60, true, services, emptyList(), 0L, bonded)

    @Test
    fun theAutomaticSensorIsThePreferredOneOrTheOnlyBondedOneButNeverAGuess() {
        val a = device("AA")
        val b = device("BB", bonded = true)
        val band = device("CC", bonded = true, services = listOf("61080001"))
        // The preference "aa" matches address AA despite the case, and it wins over the bonded
        // devices.
        assertEquals(a, selectAutomaticLiveHrCandidate(listOf(a, b, band), preferredAddress = "aa"))
        // With no preference, B is chosen because it is the only bonded device advertising 180D;
        // the bonded band advertises another service and does not count.
        assertEquals(b, selectAutomaticLiveHrCandidate(listOf(a, b, band)))
        // Two unbonded devices and no preference give null, since nothing sets one apart.
        assertNull(selectAutomaticLiveHrCandidate(listOf(a, device("DD"))))
    }
}
