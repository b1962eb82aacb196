package app.alvovel.analytics

import app.alvovel.data.DailyMetric

/**
 * Resolves the movement-dose input for a day.
 *
 * Preference order:
 *  1. `zoneMinutes` (0..2880), with [DEFAULT_DAILY_ZONE_PACE] as the target.
 *  2. `activeMinutes` (0..1440), with no target.
 * Anything else resolves to `null`.
 */
internal object MovementDose {
    const val DEFAULT_DAILY_ZONE_PACE: Int = 22

    enum class Kind { ZONE_MINUTES, ACTIVE_MINUTES }

    data class State(
        val value: Int,
        val kind: Kind,
        val target: Int? = null,
    )

    /**
     * Returns null for a null day or when neither field is within its range.
     */
    fun resolve(day: DailyMetric?): State? {
        if (day == null) return null

        /**
         * An out-of-range zone count falls through to activeMinutes instead of returning null.
         */
        day.zoneMinutes
            ?.takeIf { it in 0..2880 }
            ?.let { return State(it, Kind.ZONE_MINUTES, DEFAULT_DAILY_ZONE_PACE) }

        /**
         * Active minutes carry no target, so target stays null here.
         */
        day.activeMinutes
            ?.takeIf { it in 0..1440 }
            ?.let { return State(it, Kind.ACTIVE_MINUTES) }

        return null
    }
}
