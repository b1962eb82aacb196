package app.alvovel.analytics

/**
 * One night's contribution to the [SleepDebtLedger].
 *
 * @param day the `YYYY-MM-DD` key of the night,
 * @param sleptMin slept minutes that night,
 * @param deltaMin `slept − need` — positive surplus, negative debt, for that night.
 */
data class SleepDebtNight(
    val day: String,
    val sleptMin: Double,
    val deltaMin: Double,
)
