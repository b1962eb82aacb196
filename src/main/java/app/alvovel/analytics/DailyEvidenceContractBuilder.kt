/*
 * Builds one day's evidence contract from a core body bundle, an optional capacity state, a plan
 * and a source-truth snapshot, and audits such a contract against those same inputs. In build,
 * each source-truth metric becomes a metric evidence entry with its own timing, confidence, kind
 * and quality flags. The four headline scores from BodyMetricContracts.snapshot are then written
 * into the same mutable map. Readiness and decision evidence are derived last from that finished
 * map. The private helpers for timing, quality flags and epoch checks serve both the per-source
 * entries and the headline entries, so both kinds are flagged by the same rules.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import app.alvovel.data.MetricEvidenceOrigin
import app.alvovel.data.MetricObservationPrecision
import app.alvovel.data.SourceTruthCandidate
import app.alvovel.data.SourceTruthCandidateDecision
import app.alvovel.data.SourceTruthMetric
import app.alvovel.data.SourceTruthSnapshot
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import kotlin.math.abs
import kotlin.math.round

/**
 * Holds no state; results depend only on the arguments, plus the system default time zone when the
 * calendar-day fallback is used for timing.
 */
internal object DailyEvidenceContractBuilder {
    /**
     * The order of steps matters: source entries are built first, then the sleep duration copy is
     * made, and only then are the headline entries written. The headline sleep entry takes its
     * candidates from the sleep_duration entry, so that copy has to exist before that write.
     */
    fun build(
        core: DailyBodyBundle,
        capacity: CapacityModel.State?,
        plan: AlvovelPlan,
        sourceTruth: SourceTruthSnapshot,
        resolvedAtEpochSec: Long,
    ): DailyEvidenceContract {
        // This is a bundle-level timing state with no observation times, so it always takes the
        // calendar-day path. It is the fallback for headline scores that have no source metric,
        // the base for capacity timing, and the freshness passed to decisionEvidence.
        val temporal = evidenceTemporalState(core.day, resolvedAtEpochSec)
        val scores = BodyMetricContracts.snapshot(
            day = core.metric,
            canonicalSleepScore = core.sleepScore,
            capacityState = capacity,
        )
        // Raw metrics are kept by key so the headline steps can read the original confidence,
        // winner and epoch even after entries in the source map are replaced. With duplicate keys,
        // the last metric wins.
        val sourceTruthByKey = sourceTruth.metrics.associateBy(SourceTruthMetric::key)
        // The map is mutable so that headline entries can be added or overwritten after
        // conversion. Each metric gets its own timing state from its observation window, so two
        // metrics on the same day can differ in freshness.
        val source =
            sourceTruth.metrics.associateBy(
                keySelector = SourceTruthMetric::key,
                valueTransform = { metric ->
                    val metricTemporal = evidenceTemporalState(
                        resolvedAtEpochSec = resolvedAtEpochSec,
                        day = core.day,
                        observedStartEpochSec = metric.observedStartEpochSec,
                        observedEndEpochSec = metric.observedEndEpochSec,
                        importedAtEpochSec = metric.importedAtEpochSec,
                        sourceEpochDay = metric.sourceEpochDay,
                        precision = MetricObservationPrecision.fromStorage(metric.observationPrecision),
                    )
                    val sourceEpochMismatch = sourceEpochMismatch(sourceTruth, metric.winnerSourceId, metric.sourceEpochDay)
                    val confidence = metric.confidence.toEvidenceConfidence()
                    val kind = metric.evidenceOrigin.toEvidenceKind()
                    val candidates = metric.candidates.map { candidate ->
                        DailyEvidenceCandidate(
                            sourceId = candidate.sourceId,
                            sourceLabel = candidate.sourceLabel,
                            value = candidate.rawValue,
                            displayValue = candidate.value,
                            selected = candidate.decision == SourceTruthCandidateDecision.SELECTED,
                            decision = candidate.decision,
                        )
                    }
                    DailyMetricEvidence(
                    key = metric.key,
                    label = metric.label,
                    value = metric.finalRawValue,
                    displayValue = metric.finalValue,
                    sourceId = metric.winnerSourceId,
                    sourceLabel = metric.winnerLabel,
                    confidence = confidence,
                    candidates = candidates,
                    kind = kind,
                    observedDay = core.day,
                    ageDays = metricTemporal.ageDays,
                    freshness = metricTemporal.freshness,
                    qualityFlags = qualityFlags(
                        metric.finalRawValue,
                        confidence,
                        candidates,
                        kind,
                        metricTemporal.freshness,
                        metricTemporal.delayedImport,
                        sourceEpochMismatch,
                    ),
                    basisSourceIds = metric.candidates.map(SourceTruthCandidate::sourceId).toSet(),
                    observedAtStartEpochSec = metricTemporal.observedStartEpochSec,
                    observedAtEndEpochSec = metricTemporal.observedEndEpochSec,
                    importedAtEpochSec = metricTemporal.importedAtEpochSec,
                    sourceEpochDay = metricTemporal.sourceEpochDay,
                    observationPrecision = metricTemporal.precision,
                    )
                },
            ).toMutableMap()
        // The raw source "sleep" metric is kept as sleep duration; "sleep" itself becomes the body-model score below.
        source["sleep"]?.let { sleep ->
            source["sleep_duration"] =
                sleep.copy(
                    key = "sleep_duration",
                    label = "Sleep duration",
                )
        }

        // Confidence and timing come from the raw "sleep" source metric, while the candidates come
        // from the sleep_duration copy. Because basisSourceIds is not passed, it defaults to those
        // candidates' source ids.
        source[BodyMetricContracts.sleep.key] =
            scoreEvidence(
                contract = BodyMetricContracts.sleep,
                value = scores.sleep,
                sourceId = if (scores.sleep != null) "alvovel-body" else null,
                sourceLabel = "Alvovel body model",
                confidence = sourceTruthByKey["sleep"]?.confidence.toEvidenceConfidence(),
                candidates = source["sleep_duration"]?.candidates.orEmpty(),
                temporal = temporalFor(sourceTruthByKey["sleep"], temporal, core.day, resolvedAtEpochSec),
                sourceEpochMismatch = sourceEpochMismatch(sourceTruth, sourceTruthByKey["sleep"]?.winnerSourceId, sourceTruthByKey["sleep"]?.sourceEpochDay),
            )
        // The recovery basis collects the base sources of the winners for hrv, rhr, resp and temp;
        // keys with no metric or no winner are dropped. For example, hrv and rhr winners from one
        // base source give a one-element set. No candidates are passed, so SINGLE_SOURCE and
        // SOURCE_DISAGREEMENT cannot be set on this entry.
        source[BodyMetricContracts.recovery.key] =
            scoreEvidence(
                contract = BodyMetricContracts.recovery,
                value = scores.recovery,
                sourceId = if (scores.recovery != null) "alvovel-body" else null,
                sourceLabel = "Alvovel body model",
                confidence = sourceTruthByKey["recovery"]?.confidence.toEvidenceConfidence(),
                basisSourceIds = listOf("hrv", "rhr", "resp", "temp")
                    .mapNotNull { sourceTruthByKey[it]?.winnerSourceId }
                    .map(BodySourceIds::baseSource)
                    .toSet(),
                temporal = temporalFor(sourceTruthByKey["recovery"], temporal, core.day, resolvedAtEpochSec),
                sourceEpochMismatch = sourceEpochMismatch(sourceTruth, sourceTruthByKey["recovery"]?.winnerSourceId, sourceTruthByKey["recovery"]?.sourceEpochDay),
            )
        // The basis holds at most one id, the effort winner's base source; it is empty when there
        // is no effort metric or no winner.
        source[BodyMetricContracts.effort.key] =
            scoreEvidence(
                contract = BodyMetricContracts.effort,
                value = scores.effort,
                sourceId = if (scores.effort != null) "alvovel-body" else null,
                sourceLabel = "Alvovel body model",
                confidence = sourceTruthByKey["effort"]?.confidence.toEvidenceConfidence(),
                basisSourceIds = sourceTruthByKey["effort"]
                    ?.winnerSourceId
                    ?.let(BodySourceIds::baseSource)
                    ?.let(::setOf)
                    .orEmpty(),
                temporal = temporalFor(sourceTruthByKey["effort"], temporal, core.day, resolvedAtEpochSec),
                sourceEpochMismatch = sourceEpochMismatch(sourceTruth, sourceTruthByKey["effort"]?.winnerSourceId, sourceTruthByKey["effort"]?.sourceEpochDay),
            )
        // Capacity has no source metric, so its timing is the bundle state stamped with the
        // resolve time as import time and the snapshot's epoch. Its epoch mismatch is forced
        // false.
        source[BodyMetricContracts.capacity.key] =
            scoreEvidence(
                contract = BodyMetricContracts.capacity,
                value = scores.capacity,
                sourceId = if (scores.capacity != null) "alvovel-body" else null,
                sourceLabel = "Alvovel body model",
                confidence =
                    when {
                        // Checks run in order: a missing score wins over bundle state, and only a
                        // SETTLED bundle makes a present capacity USABLE.
                        scores.capacity == null -> DailyEvidenceConfidence.MISSING
                        core.state == DailyBundleState.SETTLED -> DailyEvidenceConfidence.USABLE
                        else -> DailyEvidenceConfidence.FORMING
                    },
                temporal = temporal.copy(importedAtEpochSec = resolvedAtEpochSec, sourceEpochDay = sourceTruth.sourceEpochDay),
                sourceEpochMismatch = false,
            )

        // Holds the headline keys whose score is null. It is used both for readiness and as the
        // first blocker in decisionEvidence.
        val missing =
            buildSet {
                if (scores.recovery == null) add(BodyMetricContracts.recovery.key)
                if (scores.effort == null) add(BodyMetricContracts.effort.key)
                if (scores.sleep == null) add(BodyMetricContracts.sleep.key)
                if (scores.capacity == null) add(BodyMetricContracts.capacity.key)
            }
        val readiness =
            when {
                missing.isEmpty() -> DailyEvidenceReadiness.COMPLETE
                // Even with every headline score missing, the day is LIMITED rather than EMPTY if
                // any entry in the map has a value, such as a raw hrv reading.
                missing.size == BodyMetricContracts.headline.size -> if (source.values.any { metric -> metric.value != null }) {
                    DailyEvidenceReadiness.LIMITED
                } else {
                    DailyEvidenceReadiness.EMPTY
                }
                else -> DailyEvidenceReadiness.LIMITED
            }

        // toMap hands out a read-only copy of the working map. Decision evidence is computed from
        // the finished map, so the headline entries are included in it.
        return DailyEvidenceContract(
            day = core.day,
            scores = scores,
            readiness = readiness,
            call = plan.truth.call,
            directive = plan.directive,
            limiter = plan.truth.limiter,
            metrics = source.toMap(),
            decisionEvidence = decisionEvidence(source, missing, temporal.freshness),
            missingHeadlineScores = missing,
            resolvedAtEpochSec = resolvedAtEpochSec,
            componentModelVersions = HeadlineModelVersions.CURRENT,
            primarySourceId = sourceTruth.primarySourceId?.let(BodySourceIds::baseSource),
            sourceEpochDay = sourceTruth.sourceEpochDay,
        )
    }

    /**
     * The default for basisSourceIds is evaluated from the candidates argument, so callers that
     * pass only candidates get their source ids as the basis.
     */
    private fun scoreEvidence(
        contract: BodyMetricContract,
        value: Double?,
        sourceId: String?,
        sourceLabel: String?,
        confidence: DailyEvidenceConfidence,
        candidates: List<DailyEvidenceCandidate> = emptyList(),
        basisSourceIds: Set<String> = candidates.map(DailyEvidenceCandidate::sourceId).toSet(),
        temporal: EvidenceTemporalState,
        sourceEpochMismatch: Boolean,
    ): DailyMetricEvidence {
        // A label of "Missing" is never shown for a present value; it is replaced by "Alvovel", and
        // a null value with no usable label is disclosed as "Missing".
        val disclosedSource = when {
            sourceLabel != null && sourceLabel != "Missing" -> sourceLabel
            value == null -> "Missing"
            else -> "Alvovel"
        }
        // A null value always gets MISSING confidence, whatever was passed in. The flags are
        // computed with this disclosed confidence, so a missing score never also gets
        // BASELINE_FORMING or UNKNOWN_PROVENANCE.
        val disclosedConfidence = if (value == null) DailyEvidenceConfidence.MISSING else confidence
        // displayValue uses kotlin.math.round, which rounds halves to even: 72.5 shows as "72" and
        // 73.5 as "74". A null value shows as "--".
        return DailyMetricEvidence(
            key = contract.key,
            label = contract.label,
            value = value,
            displayValue = value?.let { round(it).toInt().toString() } ?: "--",
            sourceId = sourceId,
            sourceLabel = disclosedSource,
            confidence = disclosedConfidence,
            candidates = candidates,
            kind = contract.evidence,
            observedDay = temporal.day,
            ageDays = temporal.ageDays,
            freshness = temporal.freshness,
            qualityFlags = qualityFlags(
                value,
                disclosedConfidence,
                candidates,
                contract.evidence,
                temporal.freshness,
                temporal.delayedImport,
                sourceEpochMismatch,
            ),
            basisSourceIds = basisSourceIds,
            observedAtStartEpochSec = temporal.observedStartEpochSec,
            observedAtEndEpochSec = temporal.observedEndEpochSec,
            importedAtEpochSec = temporal.importedAtEpochSec,
            sourceEpochDay = temporal.sourceEpochDay,
            observationPrecision = temporal.precision,
        )
    }

    /**
     * Every check appends a message instead of returning early, so one call reports all problems.
     * The audit passes only when the list stays empty. Capacity defaults to null and is forwarded
     * only to ScientificValidation.
     */
    fun audit(
        contract: DailyEvidenceContract,
        core: DailyBodyBundle,
        plan: AlvovelPlan,
        sourceTruth: SourceTruthSnapshot,
        capacity: CapacityModel.State? = null,
    ): DailyEvidenceAudit {
        val failures = mutableListOf<String>()
        // All three inputs must describe the same day as the core bundle.
        if (contract.day != core.day) failures += "Evidence day does not match the core day."
        if (sourceTruth.day != core.day) failures += "Source-truth day does not match the core day."
        if (plan.day != core.day) failures += "Plan day does not match the core day."
        if (contract.call != plan.truth.call) failures += "Evidence call does not match Daily Truth."
        if (contract.directive != plan.directive) failures += "Evidence directive does not match the plan."
        if (contract.limiter != plan.truth.limiter) failures += "Evidence limiter does not match Daily Truth."
        // Rejects contracts built under any other headline model versions than the current set.
        if (contract.componentModelVersions != HeadlineModelVersions.CURRENT) {
            failures += "Evidence envelope mixes stale headline model versions."
        }
        failures += BodyMetricContracts.violations(contract.scores)
        // Only ERROR-severity validation issues count as failures; lower severities are ignored.
        ScientificValidation.validate(contract.scores, capacity = capacity)
            .issues
            .filter { issue -> issue.severity == ScientificValidation.Severity.ERROR }
            .forEach { issue -> failures += "${issue.code}: ${issue.detail}" }

        // Each headline score must match the bundle within 0.001. Effort is reported under the
        // label "Exertion", and sleep is compared against the bundle's sleepScore.
        failures.compareScore("Recovery", contract.scores.recovery, core.scores.recovery)
        failures.compareScore("Exertion", contract.scores.effort, core.scores.effort)
        failures.compareScore("Sleep", contract.scores.sleep, core.sleepScore)

        // Each metric may have at most one selected candidate. A metric that has a winner and
        // candidates needs exactly one selected candidate. The headline sleep and capacity keys
        // are exempt, since sleep borrows the duration candidates under a body-model source id.
        contract.metrics.values.forEach { metric ->
            val selected = metric.candidates.count(DailyEvidenceCandidate::selected)
            if (selected > 1) failures += "${metric.label} has more than one selected source."
            if (metric.sourceId != null && metric.candidates.isNotEmpty() && selected != 1 &&
                metric.key !in setOf(BodyMetricContracts.sleep.key, BodyMetricContracts.capacity.key)
            ) {
                failures += "${metric.label} has a winner without one selected candidate."
            }
        }
        // An open intensity call in the plan must be backed by the contract's decision evidence;
        // otherwise the blockers are listed in the message.
        if (plan.truth.intensityAllowed && !contract.decisionEvidence.supportsIntensity) {
            failures += "Intensity is open without decision-grade evidence: ${contract.decisionEvidence.blockers.joinToString()}"
        }
        // A supporting key fails if its metric is absent from the map or has a null value.
        val inventedKeys = contract.decisionEvidence.supportingKeys
            .filter { key -> contract.metrics[key]?.value == null }
        if (inventedKeys.isNotEmpty()) {
            failures += "Decision evidence names unavailable metrics: ${inventedKeys.sorted().joinToString()}."
        }
        return DailyEvidenceAudit(
            passed = failures.isEmpty(),
            issues = failures,
        )
    }

    /**
     * Timing facts about one metric or the bundle. delayedImport is only ever set on the
     * observation-end path of evidenceTemporalState.
     */
    private data class EvidenceTemporalState(
        val day: String,
        val ageDays: Long?,
        val freshness: DailyEvidenceFreshness,
        val observedStartEpochSec: Long? = null,
        val observedEndEpochSec: Long? = null,
        val importedAtEpochSec: Long? = null,
        val sourceEpochDay: String? = null,
        val precision: MetricObservationPrecision = MetricObservationPrecision.UNKNOWN,
        val delayedImport: Boolean = false,
    )

    /**
     * There are two paths. A usable observation end gives an hour-based age. Without one, age
     * falls back to calendar days between the bundle day and the resolve day.
     */
    private fun evidenceTemporalState(
        day: String,
        resolvedAtEpochSec: Long,
        observedStartEpochSec: Long? = null,
        observedEndEpochSec: Long? = null,
        importedAtEpochSec: Long? = null,
        sourceEpochDay: String? = null,
        precision: MetricObservationPrecision = MetricObservationPrecision.UNKNOWN,
    ): EvidenceTemporalState {
        /**
         * The end time must be positive and not after the resolve time. For example, resolving 40
         * hours (144,000 s) after the end is past 36 h but within 60 h, so freshness is RECENT and
         * ageDays is 144000 / 86400 = 1. The import counts as delayed when it came more than 24 h
         * after the end.
         */
        if (observedEndEpochSec != null && observedEndEpochSec > 0L && resolvedAtEpochSec >= observedEndEpochSec) {
            val age = resolvedAtEpochSec - observedEndEpochSec
            val freshness = when {
                age <= 36L * 3_600L -> DailyEvidenceFreshness.CURRENT
                age <= 60L * 3_600L -> DailyEvidenceFreshness.RECENT
                else -> DailyEvidenceFreshness.HISTORICAL
            }
            return EvidenceTemporalState(
                day = day,
                ageDays = age / 86_400L,
                freshness = freshness,
                observedStartEpochSec = observedStartEpochSec,
                observedEndEpochSec = observedEndEpochSec,
                importedAtEpochSec = importedAtEpochSec,
                sourceEpochDay = sourceEpochDay,
                precision = precision,
                delayedImport = importedAtEpochSec != null && importedAtEpochSec - observedEndEpochSec > 86_400L,
            )
        }

        // Without a usable observation end, age is measured in calendar days from the bundle day.
        val observedDay = runCatching { LocalDate.parse(day) }.getOrNull()
        /**
         * The resolve instant is turned into a date in the system default zone, so the same inputs
         * can give different ages on devices in different zones.
         */
        val resolvedDay = runCatching {
            Instant.ofEpochSecond(resolvedAtEpochSec).atZone(ZoneId.systemDefault()).toLocalDate()
        }.getOrNull()
        /**
         * An unparseable day, a failed conversion, or a resolve date earlier than the bundle day
         * all give a null age.
         */
        val ageDays = if (observedDay == null || resolvedDay == null || resolvedDay.isBefore(observedDay)) {
            null
        } else {
            ChronoUnit.DAYS.between(observedDay, resolvedDay)
        }
        /**
         * Ages in calendar days map as 0 → CURRENT and 1 → RECENT; 2 or more is HISTORICAL, and a
         * null age is UNKNOWN.
         */
        val freshness = when (ageDays) {
            null -> DailyEvidenceFreshness.UNKNOWN
            0L -> DailyEvidenceFreshness.CURRENT
            1L -> DailyEvidenceFreshness.RECENT
            else -> DailyEvidenceFreshness.HISTORICAL
        }
        return EvidenceTemporalState(
            day = day,
            ageDays = ageDays,
            freshness = freshness,
            observedStartEpochSec = observedStartEpochSec,
            observedEndEpochSec = observedEndEpochSec,
            importedAtEpochSec = importedAtEpochSec,
            sourceEpochDay = sourceEpochDay,
            precision = precision,
        )
    }

    /**
     * Uses the metric's own observation window when a source metric exists, and the bundle-level
     * state otherwise.
     */
    private fun temporalFor(
        metric: SourceTruthMetric?,
        fallback: EvidenceTemporalState,
        day: String,
        resolvedAtEpochSec: Long,
    ): EvidenceTemporalState = metric?.let { value ->
        evidenceTemporalState(
            resolvedAtEpochSec = resolvedAtEpochSec,
            day = day,
            observedStartEpochSec = value.observedStartEpochSec,
            observedEndEpochSec = value.observedEndEpochSec,
            importedAtEpochSec = value.importedAtEpochSec,
            sourceEpochDay = value.sourceEpochDay,
            precision = MetricObservationPrecision.fromStorage(value.observationPrecision),
        )
    } ?: fallback

    /**
     * Returns true only when the snapshot has a primary source and a current epoch, the winner's
     * base source equals the primary's base source, and the metric carries a different epoch day.
     * Winners from any other source are never flagged.
     */
    private fun sourceEpochMismatch(
        sourceTruth: SourceTruthSnapshot,
        winnerSourceId: String?,
        metricEpochDay: String?,
    ): Boolean {
        val authority = sourceTruth.primarySourceId
            ?.let(BodySourceIds::baseSource)
            ?: return false
        val winner = winnerSourceId?.let(BodySourceIds::baseSource) ?: return false
        val currentEpoch = sourceTruth.sourceEpochDay ?: return false
        return winner == authority && metricEpochDay != null && metricEpochDay != currentEpoch
    }

    /**
     * Two nulls agree. One null, or a gap above 0.001, adds a failure: 70.0 against 70.0005
     * passes, but 70.0 against 70.01 fails.
     */
    private fun MutableList<String>.compareScore(label: String, actual: Double?, expected: Double?) {
        if (actual == null && expected == null) return
        if (actual == null || expected == null || abs(actual - expected) > 0.001) {
            this += "$label differs from the canonical daily bundle."
        }
    }

    /**
     * Each check is independent, so one entry can carry several flags at once. SINGLE_SOURCE needs
     * exactly one candidate, so an entry with no candidates gets neither that flag nor
     * SOURCE_DISAGREEMENT.
     */
    private fun qualityFlags(
        value: Double?,
        confidence: DailyEvidenceConfidence,
        candidates: List<DailyEvidenceCandidate>,
        kind: EvidenceKind,
        freshness: DailyEvidenceFreshness,
        delayedImport: Boolean = false,
        sourceEpochMismatch: Boolean = false,
    ): Set<DailyEvidenceQualityFlag> = buildSet {
        if (value == null) add(DailyEvidenceQualityFlag.MISSING)
        if (confidence == DailyEvidenceConfidence.FORMING) add(DailyEvidenceQualityFlag.BASELINE_FORMING)
        // A missing value with unknown confidence is already flagged MISSING, so it is not also
        // flagged as unknown provenance.
        if (confidence == DailyEvidenceConfidence.UNKNOWN && value != null) {
            add(DailyEvidenceQualityFlag.UNKNOWN_PROVENANCE)
        }
        if (candidates.size == 1) add(DailyEvidenceQualityFlag.SINGLE_SOURCE)
        if (candidates.any { candidate ->
                candidate.decision == SourceTruthCandidateDecision.DIFFERENT_FROM_CANONICAL
            }
        ) {
            add(DailyEvidenceQualityFlag.SOURCE_DISAGREEMENT)
        }
        if (kind == EvidenceKind.CALCULATED) add(DailyEvidenceQualityFlag.DERIVED_OUTPUT)
        if (kind == EvidenceKind.PERSONAL_INFERENCE) add(DailyEvidenceQualityFlag.PERSONAL_INFERENCE)
        if (freshness == DailyEvidenceFreshness.HISTORICAL) add(DailyEvidenceQualityFlag.HISTORICAL)
        if (freshness == DailyEvidenceFreshness.UNKNOWN) add(DailyEvidenceQualityFlag.TIMING_UNKNOWN)
        if (delayedImport) add(DailyEvidenceQualityFlag.DELAYED_IMPORT)
        if (sourceEpochMismatch) add(DailyEvidenceQualityFlag.SOURCE_EPOCH_MISMATCH)
    }

    /**
     * Only metrics with a value count toward the totals and the combined flags, so flags on
     * missing entries never become blockers.
     */
    private fun decisionEvidence(
        metrics: Map<String, DailyMetricEvidence>,
        missingHeadlineScores: Set<String>,
        freshness: DailyEvidenceFreshness,
    ): DailyDecisionEvidence {
        val present = metrics.values.filter { metric -> metric.value != null }
        // Supporting keys keep this fixed order, headline scores first, through the linked set.
        // Only keys whose metric has a value are kept.
        val supporting = (
            listOf("recovery", "sleep", "effort", "capacity") +
                listOf("hrv", "rhr", "resp", "spo2", "temp")
            )
            .filter { key -> metrics[key]?.value != null }
            .toCollection(linkedSetOf())
        val flags = present.flatMap(DailyMetricEvidence::qualityFlags).toSet()
        val blockers = mutableListOf<String>()
        if (missingHeadlineScores.isNotEmpty()) {
            blockers += "Missing ${missingHeadlineScores.sorted().joinToString()}"
        }
        // A metric counts as unresolved when it has a value but no winning source id.
        val unresolved = listOf("hrv", "rhr", "sleep_duration").filter { key ->
            val metric = metrics[key]
            metric?.value != null && metric.sourceId == null
        }
        if (unresolved.isNotEmpty()) blockers += "Unresolved source for ${unresolved.joinToString()}"
        // Only these four keys block on HISTORICAL freshness; other historical metrics only add
        // the flag.
        val historical = listOf("recovery", "sleep", "hrv", "rhr").filter { key ->
            metrics[key]?.freshness == DailyEvidenceFreshness.HISTORICAL
        }
        if (historical.isNotEmpty()) blockers += "Historical ${historical.joinToString()}"
        val exertion = metrics[BodyMetricContracts.effort.key]
        // Exertion is stricter: a present value blocks unless it is CURRENT, so RECENT exertion
        // also blocks.
        if (exertion?.value != null && exertion.freshness != DailyEvidenceFreshness.CURRENT) {
            blockers += "Exertion is not current-day evidence"
        }
        // These two checks use the bundle-level freshness, which is based on calendar days, not
        // the per-metric freshness.
        if (freshness == DailyEvidenceFreshness.HISTORICAL) blockers += "Evidence is historical"
        if (freshness == DailyEvidenceFreshness.UNKNOWN) blockers += "Evidence timing is unknown"
        if (DailyEvidenceQualityFlag.SOURCE_EPOCH_MISMATCH in flags) {
            blockers += "Evidence belongs to another source epoch"
        }
        return DailyDecisionEvidence(
            measuredInputs = present.count { metric -> metric.kind == EvidenceKind.MEASURED },
            calculatedOutputs = present.count { metric -> metric.kind == EvidenceKind.CALCULATED },
            inferredOutputs = present.count { metric ->
                metric.kind == EvidenceKind.PERSONAL_INFERENCE ||
                    metric.kind == EvidenceKind.LEARNED_INFERENCE
            },
            usableMetrics = present.count { metric -> metric.confidence == DailyEvidenceConfidence.USABLE },
            supportingKeys = supporting,
            qualityFlags = flags,
            blockers = blockers,
        )
    }

    /**
     * Confidence arrives as a stored string. Null or any unrecognised text maps to UNKNOWN.
     */
    private fun String?.toEvidenceConfidence(): DailyEvidenceConfidence = when (this) {
        "Usable" -> DailyEvidenceConfidence.USABLE
        "Forming" -> DailyEvidenceConfidence.FORMING
        "Missing" -> DailyEvidenceConfidence.MISSING
        else -> DailyEvidenceConfidence.UNKNOWN
    }

    /**
     * Only the calculated and inferred storage values are recognised; null or anything else is
     * treated as MEASURED.
     */
    private fun String?.toEvidenceKind(): EvidenceKind = when (this) {
        MetricEvidenceOrigin.CALCULATED.storageValue -> EvidenceKind.CALCULATED
        MetricEvidenceOrigin.INFERRED.storageValue -> EvidenceKind.PERSONAL_INFERENCE
        else -> EvidenceKind.MEASURED
    }
}
