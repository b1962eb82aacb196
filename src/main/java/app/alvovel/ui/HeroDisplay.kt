package app.alvovel.ui

/**
 * The glance-hero content for the latest night: the [stages], the measured segments, and a
 * one-line efficiency summary for the hero text.
 */
data class HeroDisplay(
    val stages: Stages,
    /** Measured sleep segments in night order, or null when absent. */
    val realSegments: List<Pair<String, Float>>?,
    /** One-line efficiency summary for the hero text. */
    val efficiencyText: String,
)
