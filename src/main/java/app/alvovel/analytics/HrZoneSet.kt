package app.alvovel.analytics

/** Set of heart-rate zones with HRmax and source label. */
data class HrZoneSet(
    val zones: List<HrZone>,
    val maxHR: Double,
    val source: String,
) {
    /** Return the zone number (1–5) for a given bpm, or 0 if below all zones. */
    fun zoneNumber(bpm: Double): Int {
        // Zones are checked in list order, and the first zone whose range contains the bpm wins.
        for (z in zones) {
            // Zone 5 has no upper bound here, so any bpm above the top zone still counts as 5
            // instead of falling through to 0.
            if (z.number == 5) {
                if (bpm >= z.lower) return 5
            } else if (bpm >= z.lower && bpm < z.upper) {
                return z.number
            }
        }
        // Reached for a bpm below every lower bound, and also when the list has no zones at all.
        return 0
    }
}
