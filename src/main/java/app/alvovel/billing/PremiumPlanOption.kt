package app.alvovel.billing

/** A Play Console base plan. */
data class PremiumPlanOption(
    val basePlanId: String,
    val label: String,
    val price: String,
    val trialLabel: String?,
    internal val offerToken: String,
)
