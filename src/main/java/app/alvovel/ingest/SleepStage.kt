/*
 * Normalizes raw sleep-stage values, given as a short name, a numeric code or a long prefixed
 * identifier, into one enum; anything unrecognized becomes UNKNOWN.
 */
package app.alvovel.ingest

internal enum class SleepStage {
    IN_BED,
    ASLEEP_UNSPECIFIED,
    ASLEEP_CORE,
    ASLEEP_DEEP,
    ASLEEP_REM,
    AWAKE,
    UNKNOWN;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "asleepcore" or " 3" yields UNKNOWN.
         */
        fun from(raw: String): SleepStage = when (raw) {
            "InBed", "0", "HKCategoryValueSleepAnalysisInBed" -> IN_BED
            "Asleep", "1", "HKCategoryValueSleepAnalysisAsleep",
            "HKCategoryValueSleepAnalysisAsleepUnspecified" -> ASLEEP_UNSPECIFIED
            "Awake", "2", "HKCategoryValueSleepAnalysisAwake" -> AWAKE
            "AsleepCore", "3", "HKCategoryValueSleepAnalysisAsleepCore" -> ASLEEP_CORE
            "AsleepDeep", "4", "HKCategoryValueSleepAnalysisAsleepDeep" -> ASLEEP_DEEP
            "AsleepREM", "5", "HKCategoryValueSleepAnalysisAsleepREM" -> ASLEEP_REM
            else -> UNKNOWN
        }
    }
}
