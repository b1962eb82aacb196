/*
 * Lists the digest metrics with each one's direction of improvement and usual daily change.
 */
package app.alvovel.analytics

/** A metric of the weekly digest; typicalSpread is its usual day-to-day move. */
enum class WeeklyMetric(val higherIsBetter: Boolean, val typicalSpread: Double) {
    RECOVERY(true, 12.0),
    HRV(true, 6.0),
    RESTING_HR(false, 2.0),
    SLEEP(true, 35.0),
    STRAIN(true, 10.0),
}
