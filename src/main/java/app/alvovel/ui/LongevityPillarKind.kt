package app.alvovel.ui

/**
 * The three longevity pillars.
 */
internal enum class LongevityPillarKind { CARDIO, AUTONOMIC, SLEEP }
