package app.alvovel.ui

/** The derived intensity read: the zone, its primary/secondary lines and the source. */
private data class EffortIntensityRead(
    val zone: Int?,
    val primary: String,
    val secondary: String,
    val source: String,
)
