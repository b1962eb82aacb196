package app.alvovel.ui

import app.alvovel.data.SleepSession

/** The night to show in the glance hero. */
data class HeroNight(
    val session: SleepSession,
    val dayKey: String,
    /** Measured sleep segments in night order, or null when absent. */
    val realSegments: List<Pair<String, Float>>?,
    /** Clock label shown with the night. */
    val clockLabel: String,
)
