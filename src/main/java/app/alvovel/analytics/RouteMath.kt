/*
 * Computes route geometry on latitude/longitude points: great-circle distance on a sphere of mean
 * Earth radius, pace from distance and time, a polyline text codec that stores each coordinate as
 * a rounded difference from the previous point, and a fit of points into a drawing box. encode and
 * decode are inverses at five decimal places, so a decoded route matches its input only to about
 * 1e-5 degrees. Every function is pure and keeps no state between calls.
 */
package app.alvovel.analytics

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/** Route geometry: great-circle distance, pace, encoded-polyline decoding and drawing scale. */
object RouteMath {
    data class LatLng(val lat: Double, val lon: Double)

    /**
     * Mean Earth radius in metres; every distance scales linearly with it.
     */
    private const val EARTH_RADIUS_M = 6_371_000.0

    fun haversineMeters(a: LatLng, b: LatLng): Double {
        val dLat = Math.toRadians(b.lat - a.lat)
        val dLon = Math.toRadians(b.lon - a.lon)
        val h = sin(dLat / 2) * sin(dLat / 2) +
            cos(Math.toRadians(a.lat)) * cos(Math.toRadians(b.lat)) * sin(dLon / 2) * sin(dLon / 2)
        // atan2 of sqrt(h) and sqrt(1 - h) gives the central angle, with h in 0..1 for real
        // coordinates; one degree of latitude along a meridian comes out near 111,195 m.
        return 2 * EARTH_RADIUS_M * atan2(sqrt(h), sqrt(1 - h))
    }

    /** Seconds per kilometre; null until there is distance and time to divide. */
    fun paceSecPerKm(distanceM: Double, elapsedSec: Double): Double? =
        if (distanceM <= 0.0 || elapsedSec <= 0.0) null else elapsedSec / (distanceM / 1000.0)

    /** Decodes an encoded polyline (precision 1e5). */
    fun decode(encoded: String): List<LatLng> {
        val out = ArrayList<LatLng>()
        var i = 0
        var lat = 0
        var lon = 0
        // Reads one signed value: five bits per character, low bits first, while the 0x20 bit says
        // more characters follow; the low bit of the result then says whether the rest was stored
        // inverted, which is how encode writes negatives.
        fun next(): Int? {
            var result = 0
            var shift = 0
            while (i < encoded.length) {
                val b = encoded[i++].code - 63
                result = result or ((b and 0x1f) shl shift)
                shift += 5
                if (b < 0x20) return if (result and 1 != 0) (result shr 1).inv() else result shr 1
            }
            return null
        }
        while (i < encoded.length) {
            // A truncated final pair ends decoding, so a latitude without its longitude is dropped
            // rather than read.
            val dLat = next() ?: break
            val dLon = next() ?: break
            lat += dLat
            lon += dLon
            // The running sums are integers, so rounding error does not build up along the route.
            out += LatLng(lat / 1e5, lon / 1e5)
        }
        return out
    }

    /** Encodes points as a polyline (precision 1e5); [decode] reads it back. */
    fun encode(points: List<LatLng>): String = buildString {
        var lat = 0
        var lon = 0
        fun put(delta: Int) {
            // Zigzag sign folding: -1 becomes 1 and 1 becomes 2, so small deltas of either sign
            // stay one character long.
            var v = if (delta < 0) (delta shl 1).inv() else delta shl 1
            while (v >= 0x20) {
                append(((0x20 or (v and 0x1f)) + 63).toChar())
                v = v shr 5
            }
            append((v + 63).toChar())
        }
        points.forEach { p ->
            val pLat = Math.round(p.lat * 1e5).toInt()
            val pLon = Math.round(p.lon * 1e5).toInt()
            // Deltas are taken from the rounded previous point, which is exactly what decode
            // accumulates, so the round trip does not drift.
            put(pLat - lat)
            put(pLon - lon)
            lat = pLat
            lon = pLon
        }
    }

    /** Scales points into a width x height box (y down, north up), keeping the aspect ratio. */
    fun normalizeToBox(points: List<LatLng>, width: Float, height: Float): List<Pair<Double, Double>> {
        if (points.isEmpty()) return emptyList()
        val minLat = points.minOf { it.lat }
        val maxLat = points.maxOf { it.lat }
        val minLon = points.minOf { it.lon }
        val maxLon = points.maxOf { it.lon }
        // A zero span, as for a single point or a due north-south route, becomes 1e-9 so the
        // division stays finite, and the scale then comes from the other axis.
        val spanLat = (maxLat - minLat).takeIf { it > 0.0 } ?: 1e-9
        val spanLon = (maxLon - minLon).takeIf { it > 0.0 } ?: 1e-9
        // One scale for both axes keeps the shape: a 0.02 x 0.01 degree span in a 200 x 200 box
        // gets scale 10,000, fills 200 x 100 and is centred with 50 px above and below.
        val scale = minOf(width / spanLon, height / spanLat)
        val offX = (width - spanLon * scale) / 2
        val offY = (height - spanLat * scale) / 2
        // y counts down from the northernmost point, so north lands at the top.
        return points.map { p ->
            Pair(offX + (p.lon - minLon) * scale, offY + (maxLat - p.lat) * scale)
        }
    }
}
