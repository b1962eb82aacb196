/*
 * Grades how far the coach can trust one day's metrics, returning a tier, a label, reasons and a
 * flag that blocks intensity. evaluate orders the recent days up to the target day and counts
 * earlier same-source days that have both HRV and resting HR. It then checks whether another
 * wearable appeared within six days. An optional source-truth snapshot adds further checks:
 * metrics without a winning source, a snapshot for another day, evidence older than 60 hours, and
 * metric epochs that differ from the active source epoch. Any of these, or missing recovery,
 * strain or sleep, blocks intensity, and the tier comes from the baseline count only when nothing
 * blocks.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.SourceTruthSnapshot
import java.time.LocalDate
import java.time.temporal.ChronoUnit

object CoachUncertainty {
    enum class Tier { CALIBRATING, LIMITED, USABLE, STRONG }

    data class State(
        val tier: Tier,
        val label: String,
        val sourceId: String?,
        val sameSourceBaselineDays: Int,
        val sourceChangedRecently: Boolean,
        val blocksIntensity: Boolean,
        val reasons: List<String>,
    ) {
        companion object {
            /**
             * Returned when there is no day; it has no source and blocks intensity.
             */
            val EMPTY = State(Tier.CALIBRATING, "Waiting for complete evidence", null, 0, false, true, emptyList())
        }
    }

    fun evaluate(
        day: DailyMetric?,
        recentDays: List<DailyMetric>,
        sleepScore: Double?,
        sourceTruth: SourceTruthSnapshot? = null,
        nowEpochSec: Long = System.currentTimeMillis() / 1_000,
    ): State {
        if (day == null) return State.EMPTY
        val source = BodySourceIds.baseSource(day.deviceId)
        val ordered = recentDays
            .mapNotNull { metric ->
                val date = runCatching { LocalDate.parse(metric.day) }.getOrNull()
                if (date != null) Triple(date, metric, BodySourceIds.baseSource(metric.deviceId)) else null
            }
            .filter { !it.first.isAfter(LocalDate.parse(day.day)) }
            .sortedBy { it.first }
        // ISO day strings sort the same way as dates, so string comparison keeps only days
        // strictly before the target day.
        val priorSourceDays = ordered.filter { it.third == source && it.second.day < day.day }.map { it.second }
        val sameSourceBaselineDays = priorSourceDays.count { it.avgHrv != null && it.restingHr != null }
        // A day from a different wearable within the last week means the lane just switched.
        val sourceChangedRecently = ordered.lastOrNull { it.third != source }?.let {
            val days = ChronoUnit.DAYS.between(it.first, LocalDate.parse(day.day))
            days in 0..6 && sameSourceBaselineDays < 7
        } == true
        val missing = buildList {
            if (day.recovery == null) add("Recovery")
            if (day.strain == null) add("Exertion")
            if (sleepScore == null) add("Sleep")
        }
        val evidenceByKey = sourceTruth?.metrics?.associateBy { it.key }.orEmpty()
        // A metric counts as unresolved only if it has a raw value but no winner; missing keys
        // pass.
        val unresolvedEvidence = listOf("sleep", "hrv", "rhr").filter { key ->
            val evidence = evidenceByKey[key]
            evidence != null && evidence.finalRawValue != null && evidence.winnerSourceId == null
        }
        val evidenceDayMismatch = sourceTruth != null && sourceTruth.day != day.day
        // Evidence that ended more than 60 hours ago counts as historical.
        val historicalEvidence = listOf("recovery", "sleep", "hrv", "rhr").filter { key ->
            val end = evidenceByKey[key]?.observedEndEpochSec
            // 60*60*60 is 216,000 seconds, or 60 hours; evidence that ended 61 hours ago is
            // historical, and an end time after now is never historical.
            end != null && nowEpochSec >= end && nowEpochSec - end > 60 * 60 * 60
        }
        val primarySource = sourceTruth?.primarySourceId?.let(BodySourceIds::baseSource)
        val activeSourceEpochDay = sourceTruth?.sourceEpochDay
        // Only metrics won by the primary source are checked, and any null epoch or source lets
        // the metric pass.
        val changedSourceEpochFields = evidenceByKey.values
            .filter {
                primarySource != null &&
                    it.winnerSourceId?.let(BodySourceIds::baseSource) == primarySource &&
                    activeSourceEpochDay != null &&
                    it.sourceEpochDay != null &&
                    it.sourceEpochDay != activeSourceEpochDay
            }
            .map { it.key }
        val intensityBlocked = missing.isNotEmpty() ||
            (sourceChangedRecently && sameSourceBaselineDays < 7) ||
            unresolvedEvidence.isNotEmpty() ||
            evidenceDayMismatch ||
            historicalEvidence.isNotEmpty() ||
            changedSourceEpochFields.isNotEmpty()
        // Order matters: missing scores force CALIBRATING, and any other block caps the tier at
        // LIMITED, so 20 baseline days with a day mismatch still give LIMITED.
        val tier = when {
            missing.isNotEmpty() -> Tier.CALIBRATING
            intensityBlocked -> Tier.LIMITED
            sameSourceBaselineDays >= 14 -> Tier.STRONG
            sameSourceBaselineDays >= 7 -> Tier.USABLE
            else -> Tier.LIMITED
        }
        val reasons = buildList {
            if (missing.isNotEmpty()) add("Missing ${missing.joinToString()}")
            if (sourceChangedRecently) add("The active wearable lane changed recently")
            if (unresolvedEvidence.isNotEmpty()) add("Unresolved source for ${unresolvedEvidence.joinToString()}")
            if (evidenceDayMismatch) add("Source evidence belongs to another day")
            if (historicalEvidence.isNotEmpty()) add("Historical ${historicalEvidence.joinToString()} evidence")
            if (changedSourceEpochFields.isNotEmpty()) add("Source epoch changed for ${changedSourceEpochFields.joinToString()}")
            // Added whenever the baseline is under 7 days, so the agreement line appears only with
            // 7 or more baseline days and no block.
            if (sameSourceBaselineDays < 7) add("$sameSourceBaselineDays same-source HRV/RHR baseline days")
            if (isEmpty()) add("Core scores and the active wearable baseline agree")
        }
        // sourceId is the evaluated day's base source, not the snapshot's primary source.
        return State(
            tier = tier,
            label = when (tier) {
                Tier.CALIBRATING -> "Waiting for complete evidence"
                Tier.LIMITED -> "Use conservative targets"
                Tier.USABLE -> "Usable personal evidence"
                Tier.STRONG -> "Strong same-source context"
            },
            sourceId = source,
            sameSourceBaselineDays = sameSourceBaselineDays,
            sourceChangedRecently = sourceChangedRecently,
            blocksIntensity = intensityBlocked,
            reasons = reasons,
        )
    }
}
