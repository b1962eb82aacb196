package app.alvovel.ui

/**
 * One body trajectory from the four trend series: each is scaled to its own z-scores (resting HR
 * negated, since lower is better) and the series are lined up at their newest reading; each point
 * is the mean of the series that reach back that far. Series with fewer than two readings or no
 * spread are left out.
 */
internal fun normalizedTrajectory(
    recovery: List<Double>,
    hrv: List<Double>,
    rhr: List<Double>,
    strain: List<Double>,
): List<Double> {
    fun z(values: List<Double>, sign: Double): List<Double>? {
        if (values.size < 2) return null
        val mean = values.average()
        val sd = kotlin.math.sqrt(values.sumOf { (it - mean) * (it - mean) } / values.size).takeIf { it > 1e-9 } ?: return null
        return values.map { sign * (it - mean) / sd }
    }
    val series = listOfNotNull(z(recovery, 1.0), z(hrv, 1.0), z(rhr, -1.0), z(strain, 1.0))
    val length = series.maxOfOrNull { it.size } ?: return emptyList()
    return (0 until length).map { i ->
        val back = length - 1 - i
        series.mapNotNull { it.getOrNull(it.lastIndex - back) }.average()
    }
}
