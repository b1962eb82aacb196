/*
 * Models a forecast result as a sealed interface with exactly two implementations, so an
 * exhaustive when must handle both the Available range and the Forming placeholder.
 */
package app.alvovel.analytics

/**
 * A body forecast: either an [Available] projected range, or [Forming]
 * while there are not yet enough usable transitions to produce one.
 */
sealed interface BodyForecast {

    /**
     * Only evidence has a default, PERSONAL_INFERENCE; every other field, including the nullable
     * sourceId and epochStartDay, must be passed.
     */
    data class Available(
        val direction: Direction,
        val center: Int,
        val low: Int,
        val high: Int,
        val confidence: Confidence,
        val comparableDays: Int,
        val totalTransitions: Int,
        val backtestMae: Double,
        val persistenceMae: Double,
        val backtestCases: Int,
        val intervalCoveragePct: Int,
        val calibrationMargin: Double,
        val sourceId: String?,
        val epochStartDay: String?,
        val modelId: String,
        val evidence: EvidenceKind = EvidenceKind.PERSONAL_INFERENCE,
        val drivers: List<String>,
        val assumption: String,
    ) : BodyForecast

    /**
     * Exactly two levels exist, each with a display label.
     */
    enum class Confidence(val label: String) {
        LIMITED("Limited"),
        MODERATE("Moderate"),
    }

    enum class Direction {
        HIGHER,
        STEADY,
        LOWER,
        UNCERTAIN,
    }

    /**
     * Carries both counts, e.g. 3 usable of 5 required, so the shortfall can be derived.
     */
    data class Forming(
        val reason: String,
        val usableTransitions: Int,
        val requiredTransitions: Int,
    ) : BodyForecast
}
