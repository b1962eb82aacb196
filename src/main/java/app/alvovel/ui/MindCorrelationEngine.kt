package app.alvovel.ui

import kotlin.math.sqrt

/**
 * Pure statistics for the Mind tab: plain Pearson over day-aligned series, honestly small-n.
 */
internal object MindCorrelationEngine {

    /** Aligns two `day → value` series by calendar day; only days present in BOTH survive. */
    fun alignByDay(
        a: List<Pair<String, Double>>,
        b: List<Pair<String, Double>>,
    ): List<Pair<Double, Double>> {
        // With duplicate days, associate keeps the last value for each day in each series.
        val bMap = b.associate { it.first to it.second }
        val aMap = a.associate { it.first to it.second }
        // Sorting keeps pairs in calendar order only if day strings sort lexically, as ISO dates
        // do.
        return (aMap.keys intersect bMap.keys).sorted().map { day ->
            aMap.getValue(day) to bMap.getValue(day)
        }
    }

    /** Pearson r over paired inputs; `null` below 3 pairs or on zero variance. Clamped to ±1. */
    fun pearson(xy: List<Pair<Double, Double>>): MindCorrelation? {
        if (xy.size < 3) return null
        val n = xy.size.toDouble()
        val mx = xy.sumOf { it.first } / n
        val my = xy.sumOf { it.second } / n
        var vx = 0.0
        var vy = 0.0
        var cxy = 0.0
        for ((x, y) in xy) {
            val dx = x - mx
            val dy = y - my
            vx += dx * dx
            vy += dy * dy
            cxy += dx * dy
        }
        // A constant series would divide by zero, so it yields null instead of NaN.
        if (vx <= 0.0 || vy <= 0.0) return null
        var r = cxy / (sqrt(vx) * sqrt(vy))
        // Rounding can push r slightly past ±1, so it is clamped.
        if (r > 1.0) r = 1.0
        if (r < -1.0) r = -1.0
        return MindCorrelation(r, xy.size)
    }
}
