package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventType
import java.time.LocalTime
import java.time.ZoneId

/**
 * The review as a reported CHECK_IN event: one event id per review, and the attribute keys the
 * coach reads from check-ins (unanswered items are left out).
 */
internal fun TransformationCheckInSnapshot.toLifestyleEvent(input: TransformationDomain.CheckInInput): LifestyleEvent =
    LifestyleEvent(
        id = "transformation-review:$id",
        type = LifestyleEventType.CHECK_IN,
        occurredAtEpochSec = occurredAtEpochSec,
        label = if (kind == TransformationReviewKind.WEEKLY) "weekly review" else "four-week review",
        source = if (kind == TransformationReviewKind.WEEKLY) "transformation-weekly-review" else "transformation-four-week-review",
        sourceRecordId = id,
        attributes = listOfNotNull(
            "summary" to summary,
            "confidence" to confidence,
            input.workoutCompletionPct?.let { "workoutCompletionPct" to it.toString() },
            input.nutritionAdherencePct?.let { "nutritionAdherencePct" to it.toString() },
            input.energy0To10?.let { "energy0To10" to it.toString() },
            input.sleep0To10?.let { "sleep0To10" to it.toString() },
            input.stress0To10?.let { "stress0To10" to it.toString() },
            input.soreness0To10?.let { "soreness0To10" to it.toString() },
            input.enjoyment0To10?.let { "enjoyment0To10" to it.toString() },
            "painReported" to input.painReported.toString(),
            working.takeIf { it.isNotEmpty() }?.let { "working" to it.joinToString(" | ") },
            attention.takeIf { it.isNotEmpty() }?.let { "attention" to it.joinToString(" | ") },
            changes.takeIf { it.isNotEmpty() }?.let { "changes" to it.joinToString(" | ") { (what, why) -> "$what: $why" } },
            strengthEvidence.takeIf { it.isNotEmpty() }?.let { "strengthEvidence" to it.joinToString(" | ") },
            safetyFlags.takeIf { it.isNotEmpty() }?.let { "safetyFlags" to it.joinToString(" | ") },
        ).toMap(),
    )

/** A measurement as a reported BODY_MEASUREMENT event at noon of its day; the weight is its amount. */
internal fun toLifestyleEvent(measurement: TransformationDomain.BodyMeasurement): LifestyleEvent =
    LifestyleEvent(
        type = LifestyleEventType.BODY_MEASUREMENT,
        occurredAtEpochSec = measurement.day.atTime(LocalTime.NOON).atZone(ZoneId.systemDefault()).toEpochSecond(),
        label = "body measurement",
        amount = measurement.weightKg,
        unit = measurement.weightKg?.let { "kg" },
        source = "transformation-measurement",
        attributes = listOfNotNull(
            measurement.weightKg?.let { "weightKg" to it.toString() },
            measurement.waistCm?.let { "waistCm" to it.toString() },
            "comparableConditions" to measurement.comparableConditions.toString(),
        ).toMap(),
    )
