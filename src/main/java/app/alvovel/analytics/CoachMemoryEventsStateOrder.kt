/*
 * Sorts events by timestamp alone, with no tie-breaker for equal timestamps.
 */
package app.alvovel.analytics

internal val coachMemoryEventsStateOrder: Comparator<CoachMemoryEvent> =
    compareBy<CoachMemoryEvent> { it.timestampEpochSec }
