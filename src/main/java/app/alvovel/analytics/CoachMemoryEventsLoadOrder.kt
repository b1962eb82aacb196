/*
 * Sorts events by timestamp, breaking ties by the type's declaration order.
 */
package app.alvovel.analytics

internal val coachMemoryEventsLoadOrder: Comparator<CoachMemoryEvent> =
    compareBy<CoachMemoryEvent> { it.timestampEpochSec }.thenBy { it.type.ordinal }
