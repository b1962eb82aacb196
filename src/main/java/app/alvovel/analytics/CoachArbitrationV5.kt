/*
 * Builds the audited daily coaching package on top of CoachArbitrationV4. assemble takes the V4
 * package, adds a body forecast or a forming placeholder, and derives a receipt that grades
 * evidence and forecast authority. It then runs the personal dose guard and gives the directive a
 * hashed id. That directive is copied onto every page projection, and the result is audited. Any
 * audit issue rebuilds V4 with LIMITED readiness and returns a withheld directive.
 * constrainLivePlan separately clamps a live session plan to a grounded directive's dose and
 * action.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric
import java.security.MessageDigest
import java.time.LocalDate

/**
 * Personalized accountability over the V4 safety authority.
 *
 * V5 may keep or add restraint. A directive that ends up more permissive than the
 * V4 safety-approved plan fails the audit and falls back to a withheld V4 directive.
 */
object CoachArbitrationV5 {
    /**
     * Written into the directive revision, the receipt and the id hash input, so changing it
     * changes every directive id.
     */
    const val MODEL_VERSION = 6

    fun assemble(
        plan: AlvovelPlan,
        evidence: DailyEvidenceContract,
        capacity: CapacityModel.State,
        history: List<DailyMetric>,
        sourceId: String?,
        sourceEpochDay: String?,
        epochStartDay: String?,
        personalAssociations: List<PersonalAssociationEstimate> = emptyList(),
    ): GroundedCoachPackage {
        // The V4 package is both the starting point and the reference for the permissiveness check
        // in the audit below.
        val base = CoachArbitrationV4.assemble(plan, evidence, capacity, personalAssociations)
        // A forecast is attempted only when all three lane values are present and epochStartDay
        // parses as an ISO date. sourceEpochDay is null-checked but not parsed.
        val forecast =
            if (sourceId != null && sourceEpochDay != null && epochStartDay != null &&
                runCatching { LocalDate.parse(epochStartDay) }.isSuccess
            ) {
                BodyForecastEngine.forecast(history, plan.day, sourceId, epochStartDay)
            } else {
                BodyForecast.Forming(
                    "A stable source and calibration epoch are required before Alvovel forecasts.",
                    0, 21,
                )
            }
        // The receipt is computed before the directive because its authority feeds both the
        // confidence label and the id hash.
        val receipt = receipt(base, plan, evidence, forecast, sourceId, sourceEpochDay)
        val authorityLabel = when (receipt.evidenceAuthority) {
            CoachEvidenceAuthority.PERSONAL_EXPERIMENT -> "Personalized from a registered experiment"
            CoachEvidenceAuthority.PERSONAL_OBSERVATION -> "Personalized from observed outcomes"
            CoachEvidenceAuthority.MEASURED -> "Measured evidence"
            CoachEvidenceAuthority.WITHHELD -> "Withheld"
        }
        // Hash input for the directive id. Abstention reasons are sorted, so the same set of
        // reasons in a different order yields the same id.
        fun line(key: String) = buildString {
            append(key); append('|'); append(MODEL_VERSION); append('|'); append(authorityLabel)
            append('|'); append(receipt.forecastAuthority.name); append('|')
            append(receipt.learnableOutcomeEpisodes); append('|')
            append(receipt.abstentionReasons.sorted().joinToString("|"))
        }
        // The guard can only move a directive to REDUCE, so the rank check below still passes when
        // it fires.
        val guardedBase = applyPersonalDoseGuard(base.directive, plan.goalSimulation)
        // The id keeps the first 20 hex characters of the SHA-256 digest.
        val directive = guardedBase.copy(
            id = "coach-v5-${sha256(line(base.directive.id)).take(20)}",
            revision = MODEL_VERSION,
            confidence = authorityLabel,
        )
        // Every projection is overwritten with the directive's fields so pages cannot diverge; the
        // two projection checks in the audit confirm this.
        val projections = base.projections.map { projection ->
            projection.copy(
                directiveId = directive.id,
                revision = directive.revision,
                action = directive.action,
                title = directive.title,
                doNow = directive.doNow,
                dose = directive.dose,
                stopConditions = directive.stopConditions,
                nextEvidenceCheckpoint = directive.nextEvidenceCheckpoint,
            )
        }
        // An empty list means the audit passes; any entry forces the fallback path.
        val issues = buildList {
            if (!base.audit.passed) addAll(base.audit.issues)
            if (receipt.evidenceAuthority == CoachEvidenceAuthority.WITHHELD &&
                directive.action != CanonicalCoachAction.WAIT_FOR_EVIDENCE
            ) add("Withheld evidence retained a settled coaching action.")
            // A pattern counts only if it is SUPPORTED, has at least six exposed and six
            // comparison days, reproduced, and has at most 25% missing outcomes.
            val reproducedPatternExists = base.input.qualifiedPatterns.any {
                it.status == PersonalEvidenceStatus.SUPPORTED &&
                    it.exposedDays >= MIN_PERSONAL_OUTCOMES &&
                    it.comparisonDays >= MIN_PERSONAL_OUTCOMES &&
                    it.reproduced &&
                    it.missingOutcomePct <= 25
            }
            // Personalized authority with fewer than six learnable episodes is acceptable only
            // when a reproduced pattern or a confirmed experiment backs it.
            if (receipt.personalized &&
                receipt.learnableOutcomeEpisodes < MIN_PERSONAL_OUTCOMES &&
                !reproducedPatternExists &&
                receipt.confirmedPersonalExperiments == 0
            ) add("Personalized authority was assigned without enough eligible outcomes.")
            if (receipt.forecastAuthority == CoachForecastAuthority.CALIBRATED_PERSONAL &&
                forecast !is BodyForecast.Available
            ) add("Forecast authority was assigned without an available calibrated forecast.")
            if (projections.any { it.directiveId != directive.id || it.revision != directive.revision }) {
                add("A page projection escaped the V5 directive identity.")
            }
            if (projections.any {
                    it.action != directive.action ||
                        it.dose != directive.dose ||
                        it.stopConditions != directive.stopConditions
                }
            ) add("A page projection changed the V5 action, dose, or stop conditions.")
            // Example: base TRAIN_AS_PLANNED (rank 3) guarded to REDUCE (rank 2) passes; any
            // result ranked above the V4 action fails.
            if (actionRank(directive.action) > actionRank(base.directive.action)) {
                add("Personal learning made the directive more permissive than the safety-approved plan.")
            }
        }
        // distinct drops repeats, such as a V4 issue that matches a V5 issue.
        val audit = CoachArbitrationAudit(issues.isEmpty(), issues.distinct())
        // On success the V4 package is kept, with only the directive, projections, audit and
        // receipt replaced.
        if (audit.passed) return base.copy(
            directive = directive, projections = projections, audit = audit, accuracy = receipt,
        )

        // The fallback reruns V4 with readiness forced to LIMITED and without passing the personal
        // associations.
        val limitedEvidence = evidence.copy(readiness = DailyEvidenceReadiness.LIMITED)
        val fallbackBase = CoachArbitrationV4.assemble(plan, limitedEvidence, capacity)
        // The original receipt is reused, but authority is forced to WITHHELD and the audit issues
        // are appended to its abstention reasons.
        val safeReceipt = receipt.copy(
            evidenceAuthority = CoachEvidenceAuthority.WITHHELD,
            abstentionReasons = (receipt.abstentionReasons + issues).distinct(),
        )
        // The fallback id hashes the fallback V4 id with the sorted issues, so different failure
        // sets give different ids.
        val safeId = "coach-v5-${sha256("${fallbackBase.directive.id}|fallback|${issues.sorted().joinToString("|")}").take(20)}"
        val safeDirective = fallbackBase.directive.copy(
            id = safeId, revision = MODEL_VERSION, confidence = "Withheld",
        )
        // Same propagation as the success path, so fallback pages carry the withheld directive's
        // identity and dose.
        val safeProjections = fallbackBase.projections.map { projection ->
            projection.copy(
                directiveId = safeDirective.id,
                revision = safeDirective.revision,
                action = safeDirective.action,
                title = safeDirective.title,
                doNow = safeDirective.doNow,
                dose = safeDirective.dose,
                stopConditions = safeDirective.stopConditions,
                nextEvidenceCheckpoint = safeDirective.nextEvidenceCheckpoint,
            )
        }
        // candidateIssues merges the V4 candidates with the V5 audit issues, without duplicates.
        return fallbackBase.copy(
            directive = safeDirective,
            projections = safeProjections,
            candidateIssues = (base.candidateIssues + issues).distinct(),
            accuracy = safeReceipt,
        )
    }

    /** Clamps the live plan to the grounded directive; without one, no training target is given. */
    fun constrainLivePlan(
        live: AdvancedCoach.Plan,
        grounded: GroundedCoachPackage?,
    ): AdvancedCoach.Plan {
        // Without a grounded directive, the plan is rebuilt with positional arguments. Their order
        // must match the Plan copy parameters exactly.
        val directive = grounded?.directive
            ?: return live.copy(
                DailyTruth.Call.CALIBRATING,
                "Waiting for today's body plan",
                "Track the session without a prescribed dose",
                null,
                "No intensity target until today's evidence settles",
                0..0,
                null,
                null,
                "Use symptoms, form and your normal judgment while Alvovel withholds a training target.",
                "Live tracking is available, but Alvovel has not authorized a training dose.",
                "The audited current-day Coach publication is not available.",
                "Do not use a partial score to decide how hard to train.",
                "Stop for chest pain, fainting, severe or unusual breathlessness, or new concerning symptoms.",
                "Recheck after today's complete body model settles.",
                AdvancedCoach.Phase.CALIBRATING,
                AdvancedCoach.Confidence.CALIBRATING,
            )
        // The upper bound is the smaller of the two upper limits, floored at 0. The lower bound is
        // capped at that upper bound. Example: live 5..20 and directive 0..10 give 5..10; a
        // directive of 0..0 gives 0..0.
        val stableDuration =
            minOf(live.hardMinutes.last, directive.dose.hardMinutes.last)
                .coerceAtLeast(0)
                .let { minOf(live.hardMinutes.first, it).coerceAtLeast(0)..it }
        // When the two ranges do not overlap, the directive's range wins; see intersect.
        val duration = intersect(live.durationMinutes, directive.dose.durationMinutes)
        val target = intersect(live.targetExertion, directive.dose.targetExertion)
            ?: directive.dose.targetExertion
        // Restrictive actions override the live call. TRAIN_AS_PLANNED keeps the live call unless
        // it is PUSH, which becomes TRAIN. Only PUSH passes the live call through unchanged.
        val call = when (directive.action) {
            CanonicalCoachAction.WAIT_FOR_EVIDENCE -> DailyTruth.Call.CALIBRATING
            CanonicalCoachAction.RECOVER -> DailyTruth.Call.REST
            CanonicalCoachAction.REDUCE -> DailyTruth.Call.EASY
            CanonicalCoachAction.TRAIN_AS_PLANNED ->
                live.call.takeIf { it != DailyTruth.Call.PUSH } ?: DailyTruth.Call.TRAIN
            CanonicalCoachAction.PUSH -> live.call
        }
        return live.copy(
            call = call,
            title = directive.title,
            summary = directive.doNow,
            reason = directive.primaryReason,
            avoid = directive.avoid,
            stopConditions = directive.stopConditions.firstOrNull {
                // The first LIVE_RESPONSE stop condition supplies the instruction; otherwise the
                // live plan's stop text is kept.
                it.kind == CoachStopKind.LIVE_RESPONSE
            }?.instruction ?: live.stopConditions,
            checkpoint = directive.nextEvidenceCheckpoint,
            durationMinutes = duration,
            hardMinutes = stableDuration,
            targetExertion = target,
            intensity = when (directive.action) {
                // Restrictive actions replace the intensity text; TRAIN_AS_PLANNED and PUSH keep
                // the live wording.
                CanonicalCoachAction.WAIT_FOR_EVIDENCE -> "No intensity target until the evidence settles"
                CanonicalCoachAction.RECOVER -> "Recovery only"
                CanonicalCoachAction.REDUCE -> "Easy intensity only"
                else -> live.intensity
            },
        )
    }

    /**
     * Returns the overlap of the two ranges, or safe when they are disjoint. Example: 10..40 with
     * 20..30 gives 20..30; 40..50 with 20..30 has lower 40 above upper 30, so it returns 20..30.
     */
    private fun intersect(current: IntRange?, safe: IntRange?): IntRange? {
        if (current == null) return safe
        if (safe == null) return current
        val lower = maxOf(current.first, safe.first)
        val upper = minOf(current.last, safe.last)
        return if (lower <= upper) lower..upper else safe
    }

    /** Reduces the session when comparable sessions project a finish above the settled exertion limit. */
    private fun applyPersonalDoseGuard(
        directive: CanonicalCoachDirective,
        simulation: GoalSimulationEngine.State,
    ): CanonicalCoachDirective {
        // With no target exertion or no projected finish there is nothing to compare, so the
        // directive is unchanged.
        val target = directive.dose.targetExertion ?: return directive
        val projectedFinish = simulation.finishExertionRange ?: return directive
        // The guard fires only when the simulation is RESTRICTED, has at least six comparable
        // sessions, projects a finish whose upper bound exceeds the target's, and the action is
        // not already RECOVER or WAIT_FOR_EVIDENCE. Example: target 3..5, projected 4..7 and 8
        // sessions leads to REDUCE.
        if (simulation.status != GoalSimulationEngine.Status.RESTRICTED ||
            simulation.comparableSessions < MIN_PERSONAL_OUTCOMES ||
            projectedFinish.last <= target.last ||
            directive.action in setOf(
                CanonicalCoachAction.RECOVER,
                CanonicalCoachAction.WAIT_FOR_EVIDENCE,
            )
        ) return directive
        // hardMinutes drops to 0..0 and the summary is rewritten; the other dose fields are kept
        // from the original.
        return directive.copy(
            action = CanonicalCoachAction.REDUCE,
            title = "Reduce today's session",
            doNow = "Shorten the session or lower intensity so you finish near Exertion " +
                "${target.first}-${target.last}.",
            dose = directive.dose.copy(
                hardMinutes = 0..0,
                summary = "Stay within Exertion ${target.first}-${target.last}; " +
                    "use easy work only if the projected finish keeps rising.",
            ),
            primaryReason = "${simulation.comparableSessions} comparable same-source sessions " +
                "project a finish above today's settled limit.",
            avoid = "Do not chase the original duration when your comparable sessions predict a higher dose than planned.",
        )
    }

    /**
     * A higher rank is more permissive; assemble's audit relies on this order.
     */
    private fun actionRank(action: CanonicalCoachAction): Int = when (action) {
        CanonicalCoachAction.WAIT_FOR_EVIDENCE -> 0
        CanonicalCoachAction.RECOVER -> 1
        CanonicalCoachAction.REDUCE -> 2
        CanonicalCoachAction.TRAIN_AS_PLANNED -> 3
        CanonicalCoachAction.PUSH -> 4
    }

    private fun receipt(
        base: GroundedCoachPackage,
        plan: AlvovelPlan,
        evidence: DailyEvidenceContract,
        forecast: BodyForecast,
        sourceId: String?,
        sourceEpochDay: String?,
    ): CoachAccuracyReceipt {
        // Only episodes that are both eligible for learning and in the current lane count toward
        // the six-outcome threshold.
        val learnable = plan.personalResponse.episodes.filter {
            it.eligibleForLearning && it.appliesToCurrentLane
        }.size
        val confirmed = base.input.qualifiedPatterns.count {
            it.status == PersonalEvidenceStatus.CONFIRMED_EXPERIMENT
        }
        // A confirmed experiment counts as used only when the plan actually cites personal_pattern
        // evidence.
        val usedConfirmed = confirmed > 0 &&
            plan.evidence.any { it.key == "personal_pattern" }
        val supportedPatternUsed = base.input.qualifiedPatterns.any {
            it.status == PersonalEvidenceStatus.SUPPORTED
        } && plan.evidence.any { it.key == "personal_pattern" }
        val simulation = plan.goalSimulation
        // Comparable sessions count only when the simulation status is AVAILABLE or RESTRICTED;
        // otherwise the count is 0.
        val comparableSessions = simulation.comparableSessions.takeIf {
            simulation.status in setOf(
                GoalSimulationEngine.Status.AVAILABLE,
                GoalSimulationEngine.Status.RESTRICTED,
            )
        } ?: 0
        val hasSourceLane = sourceId != null && sourceEpochDay != null
        // A metric is listed only if it has a value and is flagged UNKNOWN_PROVENANCE; missing
        // metrics are ignored.
        val unknownProvenance = listOf(
            "hrv",
            "rhr",
            "sleep_duration",
        ).filter { metric -> evidence.metric(metric)?.let { it.value != null && it.qualityFlags.contains(DailyEvidenceQualityFlag.UNKNOWN_PROVENANCE) } == true }
        // These become the receipt's abstention reasons. Incomplete readiness is not listed here,
        // even though it withholds authority below.
        val gatedReasons = buildList {
            addAll(evidence.decisionEvidence.blockers)
            if (!plan.personalResponse.auditPassed) add("Personal response ledger failed its integrity audit")
            if (unknownProvenance.isNotEmpty()) add("Unknown provenance for ${unknownProvenance.joinToString()}")
            if (!hasSourceLane) add("No stable source calibration lane")
            if (base.usedFailClosedFallback) add("Base coaching arbitration failed closed")
        }.distinct()
        // The first matching branch wins. Example: complete readiness, no blockers, no confirmed
        // experiment, a supported pattern used and a source lane give PERSONAL_OBSERVATION.
        val authority = when {
            evidence.readiness != DailyEvidenceReadiness.COMPLETE ||
                base.directive.action == CanonicalCoachAction.WAIT_FOR_EVIDENCE ||
                evidence.decisionEvidence.blockers.isNotEmpty() ||
                unknownProvenance.isNotEmpty() ||
                !plan.personalResponse.auditPassed -> CoachEvidenceAuthority.WITHHELD
            usedConfirmed && hasSourceLane -> CoachEvidenceAuthority.PERSONAL_EXPERIMENT
            supportedPatternUsed && hasSourceLane -> CoachEvidenceAuthority.PERSONAL_OBSERVATION
            comparableSessions >= MIN_PERSONAL_OUTCOMES && hasSourceLane -> CoachEvidenceAuthority.PERSONAL_OBSERVATION
            else -> CoachEvidenceAuthority.MEASURED
        }
        // When the forecast is not Available, the backtest count reports 0 and the error and
        // coverage fields are null.
        val available = forecast as? BodyForecast.Available
        return CoachAccuracyReceipt(
            modelVersion = MODEL_VERSION,
            evidenceAuthority = authority,
            forecastAuthority = when {
                // A missing source lane withholds forecast authority before the forecast type is
                // checked.
                !hasSourceLane -> CoachForecastAuthority.WITHHELD
                forecast is BodyForecast.Available -> CoachForecastAuthority.CALIBRATED_PERSONAL
                else -> CoachForecastAuthority.FORMING
            },
            sourceId = sourceId,
            sourceEpochDay = sourceEpochDay,
            evidenceReadiness = evidence.readiness,
            evidenceBlockers = evidence.decisionEvidence.blockers,
            learnableOutcomeEpisodes = learnable,
            qualifiedPersonalPatterns = base.input.qualifiedPatterns.size,
            confirmedPersonalExperiments = confirmed,
            forecastBacktestCases = available?.backtestCases ?: 0,
            forecastMae = available?.backtestMae,
            persistenceMae = available?.persistenceMae,
            forecastCoveragePct = available?.intervalCoveragePct,
            abstentionReasons = gatedReasons,
            forecast = forecast,
        )
    }

    /**
     * Each byte is rendered as two lowercase hex digits, so the result is 64 characters long.
     */
    private fun sha256(value: String): String =
        MessageDigest.getInstance("SHA-256")
            .digest(value.toByteArray())
            .joinToString("") { "%02x".format(it) }

    /**
     * A single threshold shared by the audit's outcome checks, the dose guard and the
     * comparable-session authority rule.
     */
    private const val MIN_PERSONAL_OUTCOMES = 6
}
