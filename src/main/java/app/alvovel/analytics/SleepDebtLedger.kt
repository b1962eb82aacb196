package app.alvovel.analytics

import kotlin.math.abs

/**
 * **Sleep debt**, Alvovel's own ledger: each valid night's sleep minutes against the night's **sleep need**, summed
 * over the trailing nights.
 *
 * @param balanceMin the headline balance, **positive = surplus** (`Σ(slept − need)`), rounded to 0.1.
 * @param nights the valid nights as computed.
 * @param needMin the sleep need (minutes) each night's sleep was held against.
 */
data class SleepDebtLedger(
    val balanceMin: Double,
    val nights: List<SleepDebtNight>,
    val needMin: Double,
) {
    /** Nights the ledger spans. */
    val nightCount: Int get() = nights.size

    /** True for a deficit (negative balance). */
    val isDebt: Boolean get() = balanceMin < 0.0

    /** The magnitude of the balance in minutes (direction carried by [isDebt]). */
    val magnitudeMin: Double get() = abs(balanceMin)
}
