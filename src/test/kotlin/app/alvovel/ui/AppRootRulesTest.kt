/*
 * Checks two pieces of app-root logic: mapping navigation routes to destinations, and the view
 * model's tracking of a lost Pro entitlement. The database is closed after each test.
 */
package app.alvovel.ui

import app.alvovel.data.WhoopDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppRootRulesTest {
    @After
    fun close() = WhoopDatabase.close()

    @Test
    fun routesResolveByTheirFirstSegmentAndUnknownOnesFallBackToToday() {
        // Only the segment before the first slash picks the destination. A route with no match,
        // such as import, and a null route both resolve to Today.
        assertEquals(Destination.VitalSignsDetail, Destination.forRoute("vital_detail/hrv"))
        assertEquals(Destination.ConnectDevice, Destination.forRoute("connect_device/google"))
        assertEquals(Destination.Today, Destination.forRoute("import"))
        assertEquals(Destination.Today, Destination.forRoute(null))
    }

    @Test
    fun losingProAfterHavingItRaisesTheLapseNoticeUntilAcknowledged() {
        val vm = AppViewModel(RuntimeEnvironment.getApplication())
        // False on its own does not raise the lapse; it takes a true followed by a false.
        // Acknowledging clears the notice, and a further false after that leaves it cleared.
        vm.notePremiumAccess(false)
        assertFalse(vm.premiumLapsed.value)
        vm.notePremiumAccess(true)
        vm.notePremiumAccess(false)
        assertTrue(vm.premiumLapsed.value)
        vm.acknowledgePremiumLapse()
        vm.notePremiumAccess(false)
        assertFalse(vm.premiumLapsed.value)
    }
}
