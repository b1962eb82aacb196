/*
 * Grades each scheduled workout day of a transformation plan against recorded lifestyle events and
 * rolls the grades up per week and across past weeks. summarize keeps only the events tagged with
 * the plan id and version whose local date falls in the Monday-to-Sunday week containing today. It
 * maps each WorkoutDay to a date in that week, picks its strongest workout receipt and newest skip
 * check-in, and derives a Status. completedWindow calls summarize once per past week, using that
 * week's Sunday as today, and pools the results. skipEvent builds a check-in carrying the plan id,
 * version, day id and source that summarize reads as a skip.
 */
package app.alvovel.analytics

import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventType
import java.time.DayOfWeek
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters

/**
 * On-device execution state for a transformation plan.
 *
 * Receipts come from `LifestyleEvent`; unknown execution is represented as `null`
 * so callers cannot accidentally turn absent evidence into a perfect week.
 */
object TransformationPlanExecution {

    /**
     * COMPLETE, PARTIAL and SKIPPED come from event evidence; NOT_APPLICABLE, UNKNOWN, OPEN and
     * UPCOMING are chosen from the date only when no receipt or skip decides the day.
     */
    enum class Status { COMPLETE, PARTIAL, SKIPPED, OPEN, UPCOMING, UNKNOWN, NOT_APPLICABLE }

    data class DayExecution(
        val workoutDayId: String,
        val title: String,
        val scheduledDate: LocalDate?,
        val status: Status,
        val completedSets: Int = 0,
        val prescribedSets: Int = 0,
        val completionPct: Double? = null,
        val evidenceEventId: String? = null,
    )

    data class Summary(
        val planId: String,
        val planVersion: Int,
        val weekStart: LocalDate,
        val days: List<DayExecution>,
    ) {
        val completedDays: Int get() = days.count { it.status == Status.COMPLETE }
        val partialDays: Int get() = days.count { it.status == Status.PARTIAL }
        val skippedDays: Int get() = days.count { it.status == Status.SKIPPED }
        val unknownDays: Int get() = days.count { it.status == Status.UNKNOWN }
        /**
         * UPCOMING is counted with OPEN, so any day dated today or later keeps executionPct null.
         */
        val openDays: Int get() = days.count { it.status == Status.OPEN || it.status == Status.UPCOMING }
        val eligibleDays: Int get() = days.count { it.status != Status.NOT_APPLICABLE }

        /** Null while any eligible prescribed day is unknown or still open for grading. */
        val executionPct: Double? get() =
            if (eligibleDays > 0 && unknownDays == 0 && openDays == 0) {
                // Partial and skipped days stay in the denominator but not the numerator, e.g. 3
                // complete, 1 partial and 1 skipped out of 5 eligible gives 60.0.
                completedDays.toDouble() * 100.0 / eligibleDays.toDouble()
            } else {
                null
            }
    }


    /**
     * Trailing execution across full calendar weeks ending before the current one.
     *
     * Days before the plan became active are not applicable, not failures.
     * A null [executionPct] means at least one eligible day had unknown execution.
     */
    data class WindowSummary(
        val fromWeekStart: LocalDate,
        val throughWeekEnd: LocalDate,
        val weeksRequested: Int,
        val eligibleDays: Int,
        val completedDays: Int,
        val partialDays: Int,
        val skippedDays: Int,
        val unknownDays: Int,
    ) {
        /**
         * Truncates rather than rounds, e.g. 2 of 3 gives 66.67, which becomes 66.
         */
        val executionPct: Int? get() =
            if (eligibleDays > 0 && unknownDays == 0) {
                (completedDays.toDouble() * 100.0 / eligibleDays.toDouble()).toInt().coerceIn(0, 100)
            } else {
                null
            }
    }

    fun completedWindow(
        planId: String,
        planVersion: Int,
        days: List<TransformationDomain.WorkoutDay>,
        events: List<LifestyleEvent>,
        today: LocalDate = LocalDate.now(),
        weeks: Int = 4,
        zone: ZoneId = ZoneId.systemDefault(),
        planActiveFrom: LocalDate? = null,
    ): WindowSummary {
        // A request for 0 weeks becomes 1 and 20 becomes 12.
        val clamped = weeks.coerceIn(1, 12)
        // previousOrSame keeps a Monday as the week start and maps Sunday back six days, so weeks
        // run Monday to Sunday.
        val currentStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        // With weeks = 4 and current Monday M, the window starts at M minus 28 days and ends at M
        // minus 1, the previous Sunday.
        val first = currentStart.minusWeeks(clamped.toLong())
        val summaries = (0 until clamped).map { offset ->
            val sampleDate = first.plusWeeks(offset.toLong()).plusDays(6)
            summarize(planId, planVersion, days, events, sampleDate, zone, planActiveFrom)
        }
        // Days before planActiveFrom are dropped entirely, so they count neither as eligible nor
        // as failures.
        val applicable = summaries.flatMap { it.days }.filterNot { it.status == Status.NOT_APPLICABLE }
        return WindowSummary(
            fromWeekStart = first,
            throughWeekEnd = currentStart.minusDays(1),
            weeksRequested = clamped,
            eligibleDays = applicable.size,
            completedDays = applicable.count { it.status == Status.COMPLETE },
            partialDays = applicable.count { it.status == Status.PARTIAL },
            skippedDays = applicable.count { it.status == Status.SKIPPED },
            unknownDays = applicable.count { it.status == Status.UNKNOWN || it.status == Status.OPEN },
        )
    }

    fun summarize(
        planId: String,
        planVersion: Int,
        days: List<TransformationDomain.WorkoutDay>,
        events: List<LifestyleEvent>,
        today: LocalDate = LocalDate.now(),
        zone: ZoneId = ZoneId.systemDefault(),
        planActiveFrom: LocalDate? = null,
    ): Summary {
        // Both checks throw IllegalArgumentException on a blank planId or a non-positive version.
        require(planId.isNotBlank())
        require(planVersion > 0)
        val weekStart = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
        val weekEnd = weekStart.plusDays(6)
        // Events whose planVersion is missing or not an integer are dropped. The week check uses
        // the event's local date in the given zone, so an event near midnight can land in a
        // different week depending on the zone.
        val relevant = events.filter {
            it.attributes["transformationPlanId"] == planId &&
                it.attributes["planVersion"]?.toIntOrNull() == planVersion &&
                eventDate(it, zone).let { day -> day in weekStart..weekEnd }
        }
        val day = days.mapIndexed { index, spec ->
            val date = scheduledDate(weekStart, spec.preferredDay, index)
            val receipts = relevant.filter {
                it.type == LifestyleEventType.WORKOUT &&
                    it.source == "transformation-strength" &&
                    it.attributes["workoutDayId"] == spec.id
            }
            val skip = relevant.filter {
                it.type == LifestyleEventType.CHECK_IN &&
                    it.source == "transformation-schedule" &&
                    it.attributes["workoutDayId"] == spec.id &&
                    it.attributes["status"] == "skipped"
            }.maxByOrNull { it.occurredAtEpochSec }
            // The highest set ratio wins, and the newer event breaks ties. For example, 10/10 at
            // an earlier time beats 6/10 logged later.
            val best = receipts.maxWithOrNull(compareBy({ receiptRatio(it) }, { it.occurredAtEpochSec }))
            // A missing prescribedSets gives 0, which blocks COMPLETE. A present value of 0 or
            // less is raised to 1.
            val target = best?.attributes?.get("prescribedSets")?.toIntOrNull()?.let { maxOf(1, it) } ?: 0
            val done = best?.attributes?.get("completedSets")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
            val doneExercises = best?.attributes?.get("completedExercises")?.toIntOrNull()?.coerceAtLeast(0) ?: 0
            val targetExercises = best?.attributes?.get("prescribedExercises")?.toIntOrNull()?.coerceAtLeast(1) ?: 0
            // Completion needs both the set count and the exercise count to meet their
            // prescriptions; meeting only one leaves the day PARTIAL at best.
            val prescriptionComplete = best != null && target > 0 && targetExercises > 0 &&
                done >= target && doneExercises >= targetExercises
            // On equal timestamps maxByOrNull keeps the first element, which is the receipt, so a
            // same-second tie grades PARTIAL rather than SKIPPED.
            val latest = listOfNotNull(best, skip).maxByOrNull { it.occurredAtEpochSec }
            val status = when {
                // A complete receipt wins even if a later skip exists.
                prescriptionComplete -> Status.COMPLETE
                best != null && latest?.id == best.id -> Status.PARTIAL
                skip != null && latest?.id == skip.id -> Status.SKIPPED
                // The date checks are reached only when no receipt or skip decides the day, so
                // evidence logged before planActiveFrom still grades the day.
                planActiveFrom != null && date.isBefore(planActiveFrom) -> Status.NOT_APPLICABLE
                date.isBefore(today) -> Status.UNKNOWN
                date == today -> Status.OPEN
                else -> Status.UPCOMING
            }
            // completionPct is null without a receipt. evidenceEventId may point at a skip
            // check-in rather than a workout.
            DayExecution(
                workoutDayId = spec.id,
                title = spec.title,
                scheduledDate = date,
                status = status,
                completedSets = done,
                prescribedSets = target,
                completionPct = best?.let { receiptRatio(it) * 100.0 },
                evidenceEventId = latest?.id,
            )
        }
        return Summary(planId, planVersion, weekStart, day)
    }

    /** Builds an explicit manual skip event for one workout day of a plan week. */
    fun skipEvent(
        planId: String,
        planVersion: Int,
        profileRevision: Int,
        workoutDayId: String,
        workoutDayTitle: String,
        weekStart: LocalDate,
        occurredAtEpochSec: Long = System.currentTimeMillis() / 1_000L,
    ): LifestyleEvent = LifestyleEvent(
        id = "transformation-skip:$planId:$planVersion:$weekStart:$workoutDayId",
        type = LifestyleEventType.CHECK_IN,
        occurredAtEpochSec = occurredAtEpochSec,
        label = workoutDayTitle,
        source = "transformation-schedule",
        sourceRecordId = "$planId:$planVersion:$weekStart:$workoutDayId",
        evidenceKind = "reported",
        attributes = mapOf(
            "transformationPlanId" to planId,
            "planVersion" to planVersion.toString(),
            "profileRevision" to profileRevision.toString(),
            "workoutDayId" to workoutDayId,
            "status" to "skipped",
            "weekStart" to weekStart.toString(),
        ),
    )

    /**
     * A preferred THURSDAY (value 4) gives weekStart plus 3 days. Without one, the list index is
     * used and clamped, so an eighth or later day falls on Sunday.
     */
    private fun scheduledDate(weekStart: LocalDate, preferredDay: DayOfWeek?, index: Int): LocalDate {
        if (preferredDay != null) return weekStart.plusDays((preferredDay.value - DayOfWeek.MONDAY.value).toLong())
        return weekStart.plusDays(index.toLong().coerceIn(0, 6))
    }

    /**
     * Epoch seconds are converted to a calendar date in the given zone, not in UTC.
     */
    private fun eventDate(event: LifestyleEvent, zone: ZoneId): LocalDate =
        Instant.ofEpochSecond(event.occurredAtEpochSec).atZone(zone).toLocalDate()

    /**
     * Missing or non-positive prescribedSets gives 0.0. Otherwise the ratio is capped at 1.0, so 8
     * of 10 gives 0.8 and 12 of 10 gives 1.0.
     */
    private fun receiptRatio(event: LifestyleEvent): Double {
        val done = event.attributes["completedSets"]?.toDoubleOrNull()?.coerceAtLeast(0.0) ?: 0.0
        val target = event.attributes["prescribedSets"]?.toDoubleOrNull()?.takeIf { it > 0.0 }
        return if (target == null) 0.0 else (done / target).coerceIn(0.0, 1.0)
    }
}
