/*
 * Bundles what the coach reads for a day: a set of flags, an optional subjective load percentage,
 * a check-in flag and a list of events. Lookups only read these values, so every query sees the
 * same data.
 */
package app.alvovel.analytics

/**
 * Signals and timestamped events the coach reads.
 */
data class CoachContext(
    val signals: Set<Signal> = emptySet(),
    val subjectiveLoadPct: Double? = null,
    /** Whether the check-in was completed. */
    val checkInCompleted: Boolean = false,
    val timestampedEvents: List<ContextEvent> = emptyList(),
) {
    fun has(signal: Signal): Boolean = signal in signals
    /**
     * Keeps list order and returns an empty list when no event has that kind.
     */
    fun events(kind: EventKind): List<ContextEvent> =
        timestampedEvents.filter { it.kind == kind }

    /**
     * Amount and unit are optional and may be null independently.
     */
    data class ContextEvent(
        val id: String,
        val kind: EventKind,
        val occurredAtEpochSec: Long,
        val label: String? = null,
        val amount: Double? = null,
        val unit: String? = null,
        val sourceId: String,
        val attributes: Map<String, String> = emptyMap(),
    )

    enum class EventKind {
        CAFFEINE, ALCOHOL, MEAL, WATER, NAP, SUPPLEMENT,
        WORKOUT, CHECK_IN, BODY_MEASUREMENT, PLAN_CHANGE,
        PAIN, CYCLE_CONTEXT,
    }

    enum class Signal {
        SICK_SIGNS, PAIN_OR_INJURY, UNDER_FUELED, HYDRATION_RISK,
        HIGH_STRESS, HIGH_SORENESS, LOW_DRIVE, SLEEP_DISRUPTION,
        LATE_CAFFEINE, ALCOHOL, LATE_OR_HEAVY_MEAL, TRAVEL, HARD_SESSION
    }

    companion object {
        /**
         * Every field takes its default: no signals, null load, no check-in, no events.
         */
        val EMPTY = CoachContext()
    }
}
