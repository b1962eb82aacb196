package app.alvovel.analytics

import kotlin.math.roundToInt

/**
 * The nightly **Sleep Debt ledger**.
 *
 * A night with **no usable sleep is omitted** (a missing or `0` value), never
 * counted as a full night of debt — drawing a zero into the ledger would invent
 * *debt* out of a night that simply wasn't measured.
 */
object SleepDebt {

    /** Band (minutes) around need within which a night reads as on target. */
    const val ON_TARGET_BAND_MIN = 30.0

    /** Default number of trailing nights the ledger spans. */
    const val DEFAULT_WINDOW_NIGHTS = 14

    /**
     * @param series `(YYYY-MM-DD, sleep minutes)` rows, one per night, ascending.
     * @param needHours the night's sleep need in hours.
     * @param window how many trailing valid nights the ledger spans
     *  ([DEFAULT_WINDOW_NIGHTS]). Clamped to at least 1, so a 0 / negative is
     *  coerced rather than returning an empty ledger.
     */
    fun ledger(
        series: List<Pair<String, Double?>>,
        needHours: Double = 8.0,
        window: Int = DEFAULT_WINDOW_NIGHTS
    ): SleepDebtLedger {
        // A negative need clamps to 0, so 8.0 hours gives 480 minutes and -1 gives 0.
        val needMin = needHours.coerceAtLeast(0.0) * 60.0
        val n = window.coerceAtLeast(1)
        // A missing or zero night carries no data and is dropped before the
        // trailing window is taken.
        val valid = series.filter { (_, slept) -> slept != null && slept > 0.0 }.takeLast(n)
        // With 480 minutes of need, 420 slept gives a delta of -60 and 510 gives +30.
        val nights = valid.map { (day, slept) ->
            val sleptMin = slept ?: 0.0
            SleepDebtNight(day, sleptMin, sleptMin - needMin)
        }
        // Sums the raw deltas, then rounds the total to 0.1.
        val balance = nights.sumOf { it.deltaMin }
        // The nights keep unrounded deltas, so their sum can differ from the balance by up to
        // 0.05.
        return SleepDebtLedger(round1(balance), nights, needMin)
    }

    /** Rounds to one decimal place. */
    private fun round1(v: Double): Double = (v * 10.0).roundToInt() / 10.0
}
