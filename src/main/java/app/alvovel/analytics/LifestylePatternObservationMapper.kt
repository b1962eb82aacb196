/*
 * Builds day-keyed exposure flags from lifestyle events and sleep windows. Events are first
 * reduced to one canonical version per id. Alcohol events then mark their own local day, and each
 * valid sleep marks late caffeine or a late meal on its start day. Results are gathered in an
 * insertion-ordered map keyed by day and exposure, so repeated hits collapse into one observation,
 * and every emitted observation is present.
 */
package app.alvovel.analytics

import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventType
import java.time.Instant
import java.time.ZoneId

/**
 * Converts lifestyle events into per-day exposure observations.
 *
 * Alcohol counts on the local day it occurred. Caffeine within 6 h and meals within 3 h
 * before a sleep's start count as late exposures for the local day that sleep started.
 */
object LifestylePatternObservationMapper {
    data class SleepWindow(val startEpochSec: Long, val endEpochSec: Long)

    private const val LATE_CAFFEINE_SECONDS = 6 * 3600L
    /**
     * Each check also caps the gap at the late limit, so the effective windows are the last 6 h
     * before sleep start for caffeine and the last 3 h for meals.
     */
    private const val CAFFEINE_LOOKBACK_SECONDS = 12 * 3600L
    private const val LATE_MEAL_SECONDS = 3 * 3600L
    private const val MEAL_LOOKBACK_SECONDS = 8 * 3600L

    fun observations(
        events: List<LifestyleEvent>,
        sleeps: List<SleepWindow>,
        zoneId: ZoneId = ZoneId.systemDefault(),
    ): List<PersonalPatternEngine.Observation> {
        val clean = canonicalEvents(events)
        val result = linkedMapOf<Pair<String, PersonalPatternEngine.Exposure>, Boolean>()

        clean.filter { it.type == LifestyleEventType.ALCOHOL }.forEach { event ->
            result[event.localDay(zoneId) to PersonalPatternEngine.Exposure.ALCOHOL] = true
        }

        // Sleeps with a non-positive start or an end not after the start are skipped, and sorting
        // by start orders the sleep-derived keys by time.
        for (sleep in sleeps
            .asSequence()
            .filter { it.startEpochSec > 0 && it.endEpochSec > it.startEpochSec }
            .sortedBy { it.startEpochSec }) {
            // The day comes from the sleep's start, so a sleep starting at 00:30 is credited to
            // that new date, not to the evening before.
            val day = Instant.ofEpochSecond(sleep.startEpochSec).atZone(zoneId).toLocalDate().toString()
            // For example, with sleep at 23:00, coffee at 17:30 is 5.5 h earlier and counts, while
            // coffee at 16:30 is 6.5 h earlier and does not.
            val lateCaffeine = clean.any { event ->
                event.type == LifestyleEventType.CAFFEINE &&
                    event.occurredAtEpochSec in (sleep.startEpochSec - CAFFEINE_LOOKBACK_SECONDS)..sleep.startEpochSec &&
                    sleep.startEpochSec - event.occurredAtEpochSec <= LATE_CAFFEINE_SECONDS
            }
            if (lateCaffeine) result[day to PersonalPatternEngine.Exposure.LATE_CAFFEINE] = true

            val lateMeal = clean.any { event ->
                event.type == LifestyleEventType.MEAL &&
                    event.occurredAtEpochSec in (sleep.startEpochSec - MEAL_LOOKBACK_SECONDS)..sleep.startEpochSec &&
                    sleep.startEpochSec - event.occurredAtEpochSec <= LATE_MEAL_SECONDS
            }
            if (lateMeal) result[day to PersonalPatternEngine.Exposure.LATE_MEAL] = true
        }

        return result.map { (key, present) ->
            PersonalPatternEngine.Observation(key.first, key.second, present)
        }
    }

    // Keeps the most recently recorded version of each event id, ordered by occurrence time.
    internal fun canonicalEvents(events: List<LifestyleEvent>): List<LifestyleEvent> =
        events
            .filter { it.occurredAtEpochSec > 0 }
            .groupBy { it.id }
            .values
            .mapNotNull { versions ->
                versions.maxWithOrNull(
                    compareBy<LifestyleEvent> { it.recordedAtEpochSec }
                        .thenBy { it.occurredAtEpochSec }
                        .thenBy { it.id },
                )
            }
            .sortedWith(compareBy<LifestyleEvent> { it.occurredAtEpochSec }.thenBy { it.id })

    private fun LifestyleEvent.localDay(zoneId: ZoneId): String =
        Instant.ofEpochSecond(occurredAtEpochSec).atZone(zoneId).toLocalDate().toString()
}
