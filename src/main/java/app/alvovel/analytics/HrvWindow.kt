package app.alvovel.analytics

/**
 * One HRV window: its midpoint, its RMSSD, and whether it fell in deep sleep.
 */
data class HrvWindow(val mid: Long, val rmssd: Double, val deep: Boolean)
