/*
 * Pairs each key metric's raw string key with a display title. defaultOrder lists all ten, but it
 * puts RESPIRATORY before BLOOD_OXYGEN.
 */
package app.alvovel.ui

enum class KeyMetric(val raw: String, val title: String) {
    CHARGE("charge", "Recovery"), EFFORT("effort", "Exertion"), REST("rest", "Sleep"),
    HRV("hrv", "HRV"), RESTING_HR("restingHr", "Resting HR"), BLOOD_OXYGEN("bloodOxygen", "Blood Oxygen"),
    RESPIRATORY("respiratory", "Respiratory"), STEPS("steps", "Steps"),
    WEIGHT("weight", "Weight"), CALORIES("calories", "Calories");

    companion object {
        val defaultOrder: List<KeyMetric> = listOf(CHARGE, EFFORT, REST, HRV, RESTING_HR, RESPIRATORY, BLOOD_OXYGEN, STEPS, WEIGHT, CALORIES)
        /**
         * The raw match is exact and case-sensitive, so null or unknown input gives null; for
         * example, "restingHr" yields RESTING_HR.
         */
        fun fromRaw(raw: String?): KeyMetric? = entries.firstOrNull { it.raw == raw }
    }
}
