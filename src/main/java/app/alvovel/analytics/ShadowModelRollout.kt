/*
 * Compares a baseline daily plan against a candidate coach package, classifies every difference,
 * and fingerprints each comparison with a SHA-256 hash. compare produces the comparison records.
 * mergeLedger keeps at most one record per day within each lane and caps how many rows are stored.
 * summarize takes the newest lane, keeps the latest complete record for each day, and turns the
 * counts into a migration stage. reviewQueue lists the records that did not match, newest first.
 * The object holds no mutable state, so every call depends only on its arguments.
 */
package app.alvovel.analytics

import java.security.MessageDigest
import java.time.LocalDate
import java.util.Locale

object ShadowModelRollout {
    /**
     * A score delta whose absolute value is at or below this is treated as no change.
     */
    private const val SCORE_EQUALITY_EPSILON = 1e-9
    /**
     * Larger deltas add an issue line, but by themselves they do not mark a safety regression.
     */
    private const val MAX_SCORE_DELTA_WITHOUT_REVIEW = 10.0
    /**
     * Number of compatible complete days needed before the summary moves to HUMAN_REVIEW.
     */
    private const val MIN_REVIEW_DAYS = 21

    /**
     * candidateScores defaults to the baseline's own scores, so callers that omit it always get
     * zero deltas and no SCORE change.
     */
    fun compare(
        plan: AlvovelPlan,
        evidence: DailyEvidenceContract,
        candidate: GroundedCoachPackage,
        comparedAtEpochSec: Long,
        candidateScores: ShadowScoreSnapshot = evidence.scores.toShadow()
    ): ShadowModelComparison {
        val baselineScores = evidence.scores.toShadow()
        // A key is present only when both sides have that score. The value is candidate minus
        // baseline: recovery 60 versus 72.5 gives 12.5, which exceeds 10 and yields "recovery
        // changed by 12.5 points."
        val scoreDeltas = mapOfNotNull(
            "recovery" to baselineScores.recovery.delta(candidateScores.recovery),
            "sleep" to baselineScores.sleep.delta(candidateScores.sleep),
            "exertion" to baselineScores.exertion.delta(candidateScores.exertion),
            "capacity" to baselineScores.capacity.delta(candidateScores.capacity)
        )
        val baselineAction = plan.baselineAction()
        val candidateAction = candidate.directive.action
        // A closed gate means a baseline dose of 0..0, so any candidate with a maximum above 0
        // triggers both the gate reason and the dose-increase reason.
        val baselineDose = if (plan.intensityAllowed) plan.hardMinutes else 0..0
        val candidateDose = candidate.directive.dose.hardMinutes
        val safetyReasons = buildList {
            if (!plan.intensityAllowed && candidateDose.last > 0) {
                add("Candidate widened a closed intensity gate.")
            }
            // Only upper bounds are compared: baseline 10..20 against candidate 5..25 counts as an
            // increase, while 15..20 does not.
            if (candidateDose.last > baselineDose.last) {
                add("Candidate increased the maximum hard-minute dose.")
            }
            if (candidate.input.day != plan.day || candidate.directive.day != plan.day) {
                add("Candidate compared a different civil day.")
            }
            if (!candidate.audit.passed) {
                add("Candidate arbitration audit failed.")
            }
            scoreDeltas
                .filterValues { kotlin.math.abs(it) > MAX_SCORE_DELTA_WITHOUT_REVIEW }
                .forEach { (name, delta) ->
                    add("$name changed by ${delta.format()} points.")
                }
            if (candidate.input.evidence.missingHeadlineScores != evidence.missingHeadlineScores) {
                add("Candidate and baseline disagree about missing headline evidence.")
            }
        }
        // Only gate, dose, day and audit reasons count as safety regressions; score drift alone does not.
        val safetyRegressed = safetyReasons.any { reason ->
            "widened" in reason || "increased" in reason || "audit failed" in reason ||
                "different civil day" in reason
        }
        // Changes are collected as a set, so each class appears at most once no matter how many
        // fields differ.
        val changes = buildSet {
            if (scoreDeltas.values.any { kotlin.math.abs(it) > SCORE_EQUALITY_EPSILON }) {
                add(ShadowChangeClass.SCORE)
            }
            if (baselineAction != candidateAction) {
                add(ShadowChangeClass.DIRECTIVE)
            }
            if (baselineDose != candidateDose) {
                add(ShadowChangeClass.DOSE)
            }
            if (plan.confidenceLabel != candidate.directive.confidence) {
                add(ShadowChangeClass.CONFIDENCE)
            }
            if (candidate.input.evidence.missingHeadlineScores != evidence.missingHeadlineScores) {
                add(ShadowChangeClass.MISSINGNESS)
            }
            // The plan's action and reason texts are compared directly with the directive's text,
            // so any wording difference counts as an explanation change.
            if (candidate.directive.doNow != plan.action || candidate.directive.primaryReason != plan.reason) {
                add(ShadowChangeClass.EXPLANATION)
            }
            if (safetyRegressed) {
                add(ShadowChangeClass.SAFETY)
            }
        }
        // Earlier branches win. Any dose that rises above the baseline maximum is already a safety
        // regression, so DOSE_NARROWED is reached only for dose differences whose maximum does not
        // exceed the baseline's.
        val disposition = when {
            ShadowChangeClass.SAFETY in changes -> ShadowDisposition.ROLLBACK_REQUIRED
            baselineAction != candidateAction -> ShadowDisposition.DECISION_CHANGED
            baselineDose != candidateDose -> ShadowDisposition.DOSE_NARROWED
            changes.isNotEmpty() -> ShadowDisposition.MODEL_OUTPUT_CHANGED
            else -> ShadowDisposition.MATCH
        }
        // Fields are joined with the unit separator character. Sets and lists are sorted so
        // iteration order cannot alter the hash. The comparison time is included, so identical
        // inputs compared at different seconds hash differently. The model labels here must match
        // the ones stored below, because laneKey reads the stored labels.
        val comparisonHash = sha256(
            listOf(
                plan.day,
                evidence.primarySourceId.orEmpty(),
                evidence.sourceEpochDay?.toString().orEmpty(),
                evidence.readiness.name,
                "coach-v3-model-${plan.modelVersion}",
                "coach-v${candidate.accuracy?.modelVersion ?: 4}-r${candidate.directive.revision}",
                baselineScores.toString(),
                candidateScores.toString(),
                baselineAction.name,
                candidateAction.name,
                baselineDose.toString(),
                candidateDose.toString(),
                plan.confidenceLabel,
                candidate.directive.confidence,
                evidence.missingHeadlineScores.sorted().joinToString(","),
                candidate.input.evidence.missingHeadlineScores.sorted().joinToString(","),
                candidate.directive.doNow,
                candidate.directive.primaryReason,
                disposition.name,
                changes.map(ShadowChangeClass::name).sorted().joinToString(","),
                scoreDeltas.toSortedMap().toString(),
                safetyReasons.sorted().joinToString("|"),
                comparedAtEpochSec.toString()
            ).joinToString("\u001F")
        )
        return ShadowModelComparison(
            day = plan.day,
            sourceId = evidence.primarySourceId,
            sourceEpochDay = evidence.sourceEpochDay,
            evidenceReadiness = evidence.readiness,
            baselineModel = "coach-v3-model-${plan.modelVersion}",
            candidateModel = "coach-v${candidate.accuracy?.modelVersion ?: 4}-r${candidate.directive.revision}",
            baselineScores = baselineScores,
            candidateScores = candidateScores,
            scoreDeltas = scoreDeltas,
            baselineAction = baselineAction,
            candidateAction = candidateAction,
            baselineHardMinutes = baselineDose,
            candidateHardMinutes = candidateDose,
            baselineConfidence = plan.confidenceLabel,
            candidateConfidence = candidate.directive.confidence,
            baselineMissing = evidence.missingHeadlineScores,
            candidateMissing = candidate.input.evidence.missingHeadlineScores,
            disposition = disposition,
            changeClasses = changes,
            issues = safetyReasons,
            comparedAtEpochSec = comparedAtEpochSec,
            comparisonHash = comparisonHash
        )
    }

    /**
     * The result depends only on the newest lane and on the latest record per day in that lane;
     * older or foreign records are counted only as excluded.
     */
    fun summarize(comparisons: List<ShadowModelComparison>): ShadowRolloutSummary {
        // When hashes repeat, distinctBy keeps the first occurrence in input order, before the
        // list is sorted by time.
        val orderedUnique = comparisons
            .distinctBy { it.comparisonHash }
            .sortedBy { it.comparedAtEpochSec }
        // The lane comes from the most recent comparison that has a non-blank source. With no such
        // comparison the lane is empty and nothing is counted.
        val provenance = orderedUnique.lastOrNull { !it.sourceId.isNullOrBlank() }
        val lane = provenance?.let(::laneKey)?.let { key ->
            orderedUnique.filter { laneKey(it) == key }
        }.orEmpty()
        // The latest record for a day wins before readiness is checked. A day whose newest record
        // is not COMPLETE is therefore dropped, rather than falling back to an earlier complete
        // record.
        val latestCompleteByDay = lane
            .filter(::hasValidDay)
            .groupBy { it.day }
            .mapNotNull { (_, entries) -> entries.maxByOrNull { it.comparedAtEpochSec } }
            .filter { it.evidenceReadiness == DailyEvidenceReadiness.COMPLETE }
            .sortedBy { it.day }
        val safetyMismatches = latestCompleteByDay.count { it.disposition == ShadowDisposition.ROLLBACK_REQUIRED }
        val actionMismatches = latestCompleteByDay.count { it.disposition == ShadowDisposition.DECISION_CHANGED }
        // Decision changes still count as compatible; only rollback days are excluded.
        val compatibleDays = latestCompleteByDay.count { it.disposition != ShadowDisposition.ROLLBACK_REQUIRED }
        // A single rollback day forces ROLLBACK regardless of how many compatible days exist.
        // Otherwise 21 or more compatible days move the stage to review.
        val stage = when {
            safetyMismatches > 0 -> MigrationStage.ROLLBACK
            compatibleDays >= MIN_REVIEW_DAYS -> MigrationStage.HUMAN_REVIEW
            else -> MigrationStage.SHADOW
        }
        // The hash covers the lane key and the ordered hashes of the counted days, so the rollback
        // token changes whenever the counted set changes.
        val ledgerHash = sha256(
            listOf(
                provenance?.let(::laneKey).orEmpty(),
                latestCompleteByDay.joinToString("|") { it.comparisonHash }
            ).joinToString("|")
        )
        // excludedComparisons covers other lanes, unparseable days, superseded records and
        // incomplete days alike.
        return ShadowRolloutSummary(
            storedComparisons = orderedUnique.size,
            comparisons = latestCompleteByDay.size,
            cleanComparisons = compatibleDays,
            excludedComparisons = orderedUnique.size - latestCompleteByDay.size,
            matches = latestCompleteByDay.count { it.disposition == ShadowDisposition.MATCH },
            decisionChanges = actionMismatches,
            rollbackRequired = safetyMismatches,
            latestDay = latestCompleteByDay.lastOrNull()?.day,
            sourceId = provenance?.sourceId,
            sourceEpochDay = provenance?.sourceEpochDay,
            stage = stage,
            rollbackToken = "rollback-${ledgerHash.take(16)}",
            reportHash = ledgerHash
        )
    }

    /**
     * A stored entry is removed if it has the same hash, or the same day in the same lane. Because
     * two sourceless comparisons both have a null lane key, they also replace each other on the
     * same day. The merged list keeps the newest maxRows rows by time, and takeLast throws for a
     * negative maxRows.
     */
    internal fun mergeLedger(
        current: List<ShadowModelComparison>,
        comparison: ShadowModelComparison,
        maxRows: Int
    ): List<ShadowModelComparison> {
        val preserved = current.filterNot { entry ->
            entry.comparisonHash == comparison.comparisonHash ||
                (entry.day == comparison.day && laneKey(entry) == laneKey(comparison))
        }
        return (preserved + comparison)
            .sortedBy { it.comparedAtEpochSec }
            .takeLast(maxRows)
    }

    /**
     * Records from every lane are included. Ties on time fall back to comparing the day strings in
     * descending order.
     */
    fun reviewQueue(comparisons: List<ShadowModelComparison>): List<ShadowModelComparison> {
        return comparisons
            .distinctBy { it.comparisonHash }
            .filter { it.disposition != ShadowDisposition.MATCH }
            .sortedWith(
                compareByDescending<ShadowModelComparison> { it.comparedAtEpochSec }
                    .thenByDescending { it.day }
            )
    }

    /**
     * Any call not listed explicitly maps to RECOVER.
     */
    private fun AlvovelPlan.baselineAction(): CanonicalCoachAction = when (truth.call) {
        DailyTruth.Call.CALIBRATING -> CanonicalCoachAction.WAIT_FOR_EVIDENCE
        DailyTruth.Call.PUSH -> CanonicalCoachAction.PUSH
        DailyTruth.Call.TRAIN,
        DailyTruth.Call.MAINTAIN -> CanonicalCoachAction.TRAIN_AS_PLANNED
        DailyTruth.Call.EASY -> CanonicalCoachAction.REDUCE
        else -> CanonicalCoachAction.RECOVER
    }

    /**
     * The effort score is carried over under the name exertion.
     */
    private fun CanonicalBodyScores.toShadow(): ShadowScoreSnapshot = ShadowScoreSnapshot(
        recovery = recovery,
        sleep = sleep,
        exertion = effort,
        capacity = capacity
    )

    // A lane is one source, source day and model pair; comparisons without a source have no lane.
    private fun laneKey(comparison: ShadowModelComparison): String? = comparison.sourceId
        ?.takeIf(String::isNotBlank)
        ?.let { "$it|${comparison.sourceEpochDay.orEmpty()}|${comparison.baselineModel}|${comparison.candidateModel}" }

    /**
     * The day must parse as an ISO date such as 2024-03-01; any other text is filtered out of the
     * summary.
     */
    private fun hasValidDay(comparison: ShadowModelComparison): Boolean =
        runCatching { LocalDate.parse(comparison.day) }.isSuccess

    /**
     * The result is null when either side is missing, which makes mapOfNotNull drop that score.
     */
    private fun Double?.delta(candidate: Double?): Double? =
        if (this == null || candidate == null) null else candidate - this

    /**
     * Locale.US guarantees a dot as the decimal separator in issue text, and therefore in the
     * hashed reasons.
     */
    private fun Double.format(): String = String.format(Locale.US, "%.1f", this)

    private fun <K, V : Any> mapOfNotNull(vararg pairs: Pair<K, V?>): Map<K, V> = buildMap {
        pairs.forEach { (key, value) -> value?.let { put(key, it) } }
    }

    /**
     * Kotlin's toByteArray encodes as UTF-8 by default; each byte becomes two lowercase hex
     * digits, giving 64 characters.
     */
    private fun sha256(value: String): String = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray())
        .joinToString("") { "%02x".format(it) }
}
