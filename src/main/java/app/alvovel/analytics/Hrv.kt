package app.alvovel.analytics

import kotlin.math.sqrt

/**
 * Beat-to-beat HRV from R-R intervals — RMSSD (root mean square of successive
 * R-R differences, in ms): the standard short-term parasympathetic recovery index.
 */
object Hrv {
    /** RMSSD over [rr] (ms). < 2 intervals → 0.0. */
    fun rmssd(rr: List<Int>): Double {
        // Fewer than two intervals give no successive difference, so 0.0 is returned rather than
        // dividing by zero.
        if (rr.size < 2) return 0.0
        var ss = 0.0
        var n = 0
        for (i in 1 until rr.size) {
            val d = (rr[i] - rr[i - 1]).toDouble()
            ss += d * d
            n++
        }
        // The mean is over n = size - 1 differences. For example, intervals 800, 820, 790 give
        // sqrt((400 + 900) / 2) ≈ 25.5.
        return if (n > 0) sqrt(ss / n) else 0.0
    }
}
