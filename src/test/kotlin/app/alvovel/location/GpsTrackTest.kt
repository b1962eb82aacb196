/*
 * Runs raw GPS fixes through TrackFilter, which drops fixes with poor accuracy or implausible
 * speed, and feeds the fixes it accepts into the shared GpsSession. The test then checks that the
 * session's running distance skips the stretch covered while paused. A second test checks polyline
 * decoding, fitting a route into a drawing box, and the order and defaults of the sport list.
 */
package app.alvovel.location

import app.alvovel.analytics.RouteMath
import app.alvovel.analytics.WorkoutSport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class GpsTrackTest {
    // 0.001 degree of latitude is about 111.2 m.
    private fun fix(i: Int, tSec: Long, acc: Float = 5f) = RawFix(45.0 + i * 0.001, 7.0, acc, tSec * 1000)

    @Test
    fun filteredFixesAccumulateDistanceExceptAcrossAPause() {
        val filter = TrackFilter()
        assertNotNull(filter.accept(fix(0, 0)))
        assertNull("poor accuracy", filter.accept(fix(1, 20, acc = 80f)))
        // The low-accuracy fix was rejected, so the filter still compares against fix(0, 0). About
        // 111 m in 2 s is roughly 56 m/s, which the filter rejects.
        assertNull("111 m in 2 s is too fast", filter.accept(fix(1, 2)))
        // At 20 s the same 111 m is about 5.6 m/s, so this fix is accepted.
        val second = filter.accept(fix(1, 20))!!

        // Backdating the start gives the session a minute of elapsed time before any distance is
        // recorded.
        GpsSession.start(System.currentTimeMillis() - 60_000, "Running")
        GpsSession.append(RouteMath.LatLng(45.0, 7.0))
        GpsSession.append(second)
        assertEquals(111.2, GpsSession.state.value.distanceM, 0.1)
        assertNotNull(GpsSession.state.value.paceSecPerKm)
        // The point appended while paused must add no distance, and it must not be joined to the
        // first point after resume. Stepping from 45.01 to 45.011 adds another 111.2 m, for 222.4
        // m in total. The track ends up holding four of the five appended points.
        GpsSession.pause()
        GpsSession.append(RouteMath.LatLng(45.01, 7.0))
        GpsSession.resume()
        GpsSession.append(RouteMath.LatLng(45.01, 7.0))
        GpsSession.append(RouteMath.LatLng(45.011, 7.0))
        val ended = GpsSession.stop()
        assertEquals(222.4, ended.distanceM, 0.2)
        assertEquals(4, ended.track.size)
    }

    @Test
    fun encodedRouteDecodesAndSportsCarryTheirDistanceFlag() {
        val pts = RouteMath.decode("_p~iF~ps|U_ulLnnqC_mqNvxq`@")
        assertEquals(listOf(RouteMath.LatLng(38.5, -120.2), RouteMath.LatLng(40.7, -120.95),
            RouteMath.LatLng(43.252, -126.453)), pts)
        // Every projected point, including the route's extremes, must land inside the 100 by 100
        // box.
        val box = RouteMath.normalizeToBox(pts, 100f, 100f)
        assertTrue(box.all { it.first in 0.0..100.0 && it.second in 0.0..100.0 })

        // Other must stay last with Trampoline just before it. preferredStartSport maps cycling to
        // a distance sport and a null preference to Running.
        assertEquals("Other", WorkoutSport.all.last().name)
        assertEquals("Trampoline", WorkoutSport.all[WorkoutSport.all.size - 2].name)
        assertTrue(WorkoutSport.preferredStartSport("cycling").isDistanceSport)
        assertEquals("Running", WorkoutSport.preferredStartSport(null).name)
    }
}
