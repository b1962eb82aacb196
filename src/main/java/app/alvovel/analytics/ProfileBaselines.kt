package app.alvovel.analytics

/** Per-profile baselines; a metric without an established baseline is null. */
data class ProfileBaselines(
    val hrv: BaselineState? = null,
    val restingHR: BaselineState? = null,
    val resp: BaselineState? = null,
    val skinTemp: BaselineState? = null,
)
