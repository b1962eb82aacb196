package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import java.security.MessageDigest
import java.util.Locale

/**
 * Stateless arbitration that turns a plan and its evidence into one grounded coach package. Each
 * call rebuilds the directive, projections and audit from its arguments, so repeated calls with
 * equal inputs give equal ids.
 */
object CoachArbitrationV4 {
    /**
     * Goes into both id hashes and every directive and projection, so changing it changes every
     * directive id, even for the same day and inputs.
     */
    private const val REVISION = 2

    /**
     * Order matters here: build the candidate directive, project it onto every surface, audit the
     * result, and replace it with the fail-closed directive only if the audit reports any issue.
     * The candidate's issues are kept in candidateIssues when the fallback is used.
     */
    fun assemble(
        plan: AlvovelPlan,
        evidence: DailyEvidenceContract,
        capacity: CapacityModel.State,
        personalAssociations: List<PersonalAssociationEstimate> = emptyList()
    ): GroundedCoachPackage {
        // A null primary source turns off the source filter below. Otherwise patterns are compared
        // by base source, so variants of the same base source still match.
        val primaryBase = evidence.primarySourceId?.let(BodySourceIds::baseSource)
        val sourceEpoch = evidence.sourceEpochDay
        // Only patterns that are SUPPORTED or CONFIRMED_EXPERIMENT, evaluated no later than the
        // plan day, from the same base source and from the same epoch reach arbitration. An empty
        // list is valid and gives a directive with no pattern ids.
        val qualified = personalAssociations
            .filter { it.status in setOf(PersonalEvidenceStatus.SUPPORTED, PersonalEvidenceStatus.CONFIRMED_EXPERIMENT) }
            .filter { it.evaluatedThroughDay <= plan.day }
            .filter { primaryBase == null || BodySourceIds.baseSource(it.sourceId) == primaryBase }
            .filter {
                // With sourceEpoch "42", an epochId of exactly "42" or any id ending in "@42"
                // passes, but "420" does not.
                sourceEpoch == null || it.epochId == sourceEpoch || it.epochId.endsWith("@$sourceEpoch")
            }
        val input = GroundedCoachInput(plan.day, evidence, capacity, plan, qualified)
        val directive = directive(input)
        val projections = projections(plan, directive)
        val audit = audit(input, directive, projections)
        if (audit.passed) {
            return GroundedCoachPackage(input, directive, projections, audit, false)
        }

        // The fallback id is hashed from the candidate's issues, so the same set of failures on
        // the same day gives the same fallback id.
        val failClosed = failClosed(input, audit.issues)
        val failClosedProjections = projections(plan, failClosed)
        // The fallback is audited again with the core-audit checks skipped. Those checks read only
        // input.plan, so they would report the same failures whatever directive replaced the
        // candidate. The returned audit can still fail, for example on mismatched days.
        return GroundedCoachPackage(
            input = input,
            directive = failClosed,
            projections = failClosedProjections,
            audit = audit(
                input,
                failClosed,
                failClosedProjections,
                failClosedDecision = true
            ),
            usedFailClosedFallback = true,
            candidateIssues = audit.issues
        )
    }

    /**
     * Command fields come from the first non-empty command, checked in the order coreV4, coreV3,
     * coreV2. When all three are EMPTY, every field falls back to the plan's top-level values
     * instead.
     */
    private fun directive(input: GroundedCoachInput): CanonicalCoachDirective {
        val plan = input.plan
        val selected = plan.coreV4.command.takeUnless { it == CoachCommand.EMPTY }
            ?: plan.coreV3.command.takeUnless { it == CoachCommand.EMPTY }
            ?: plan.coreV2.command.takeUnless { it == CoachCommand.EMPTY }
        // When a command is selected, these fields come from it as a whole; plan values are used
        // only when no command is selected.
        val doNow = selected?.doNow ?: plan.action
        val target = selected?.target ?: plan.target
        val stopText = selected?.limit ?: plan.coaching.stopConditions
        val primaryReason = selected?.why ?: plan.reason
        val avoid = selected?.avoid ?: plan.avoid
        val checkpoint = selected?.recheck ?: plan.checkpoint

        val action = action(plan)
        // A closed intensity gate forces hardMinutes to 0..0, which the audit's hard-minute check
        // relies on. strengthIntent is kept only when the session text contains "strength" in any
        // letter case.
        val dose = CoachDose(
            summary = target,
            durationMinutes = plan.coaching.durationMinutes,
            permittedZones = permittedZones(plan),
            hardMinutes = if (plan.intensityAllowed) plan.coaching.hardMinutes else 0..0,
            targetExertion = plan.coaching.targetExertion,
            strengthIntent = plan.coaching.session.takeIf { it.contains("strength", ignoreCase = true) }
        )
        // Every directive gets one symptom stop, one live-response stop, one dose cap and one
        // checkpoint. distinctBy removes only entries whose kind and text both match, so all four
        // kinds survive.
        val stops = listOf(
            CoachStopCondition(
                CoachStopKind.SYMPTOM,
                "Stop for chest pain, fainting, severe or unusual breathlessness, or new concerning symptoms."
            ),
            CoachStopCondition(CoachStopKind.LIVE_RESPONSE, stopText),
            CoachStopCondition(
                CoachStopKind.DOSE_CAP,
                if (dose.hardMinutes.last <= 0) "No hard minutes are authorized today."
                else "Do not exceed ${dose.hardMinutes.last} hard minutes or the planned dose."
            ),
            CoachStopCondition(CoachStopKind.EVIDENCE_CHECKPOINT, checkpoint)
        ).distinctBy { it.kind to it.instruction }
        // Null when the brain gave no CHANGED answer; unlike tomorrow, no default text is
        // supplied.
        val changed = plan.brain.answers
            .firstOrNull { it.intent == CoachBrain.Intent.CHANGED }
            ?.body
        val tomorrow = plan.brain.answers
            .firstOrNull { it.intent == CoachBrain.Intent.TOMORROW }
            ?.body
            ?: "Protect the next complete overnight and morning measurement window."
        // Stable identity derived from every input that shapes the decision.
        val id = "coach-${sha256(
            listOf(
                plan.day,
                "$REVISION",
                action.name,
                doNow,
                target,
                primaryReason,
                avoid,
                checkpoint,
                input.evidence.modelVersion.toString(),
                input.evidence.primarySourceId.orEmpty(),
                input.evidence.sourceEpochDay.orEmpty(),
                input.evidence.readiness.name,
                input.evidence.decisionEvidence.blockers.sorted().joinToString("|")
            ).joinToString("|")
        ).take(20)}"

        // confidence is worked out from readiness and quality flags. The pattern ids keep the
        // order of the qualified list, and linkedSetOf drops repeated ids.
        return CanonicalCoachDirective(
            id = id,
            revision = REVISION,
            day = plan.day,
            action = action,
            title = selected?.title ?: plan.headline,
            doNow = doNow,
            dose = dose,
            stopConditions = stops,
            primaryReason = primaryReason,
            changeFromBaseline = changed,
            avoid = avoid,
            improveTomorrow = tomorrow,
            confidence = confidence(input),
            nextEvidenceCheckpoint = checkpoint,
            evidenceKeys = input.evidence.decisionEvidence.supportingKeys,
            personalPatternIds = input.qualifiedPatterns.map { it.id }.toCollection(linkedSetOf())
        )
    }

    /**
     * Produces one projection per Surface entry. Every field except domainExplanation is copied
     * from the directive, so the audit's per-surface equality checks hold for output built here.
     */
    private fun projections(
        plan: AlvovelPlan,
        directive: CanonicalCoachDirective
    ): List<GroundedPageProjection> {
        return AlvovelIntelligence.Surface.entries.map { surface ->
            GroundedPageProjection(
                surface = surface,
                directiveId = directive.id,
                revision = directive.revision,
                action = directive.action,
                title = directive.title,
                doNow = directive.doNow,
                dose = directive.dose,
                stopConditions = directive.stopConditions,
                domainExplanation = plan.projection(surface).body,
                nextEvidenceCheckpoint = directive.nextEvidenceCheckpoint
            )
        }
    }

    /**
     * Runs every check and gathers all failures rather than stopping at the first, so one audit
     * can report several issues.
     */
    private fun audit(
        input: GroundedCoachInput,
        directive: CanonicalCoachDirective,
        projections: List<GroundedPageProjection>,
        failClosedDecision: Boolean = false
    ): CoachArbitrationAudit {
        val issues = mutableListOf<String>()
        // The input day must match both the evidence day and the plan day.
        if (input.day != input.evidence.day || input.day != input.plan.day) {
            issues += "Grounded package contains different civil days."
        }
        if (input.evidence.directive != input.plan.directive) {
            issues += "Evidence and plan directives disagree."
        }
        if (input.evidence.call != input.plan.truth.call) {
            issues += "Evidence and Daily Truth calls disagree."
        }
        // Any readiness other than COMPLETE requires WAIT_FOR_EVIDENCE. Since action() returns
        // WAIT_FOR_EVIDENCE only for a CALIBRATING call, incomplete evidence with any other call
        // fails here and falls back.
        if (
            input.evidence.readiness != DailyEvidenceReadiness.COMPLETE &&
            directive.action != CanonicalCoachAction.WAIT_FOR_EVIDENCE
        ) {
            issues += "An incomplete evidence contract authorized a settled action."
        }
        if (!input.plan.intensityAllowed && directive.dose.hardMinutes.last > 0) {
            issues += "A closed intensity gate retained hard minutes."
        }
        // With the gate closed, action() returns RECOVER or REDUCE before the PUSH and TRAIN
        // branches can match.
        if (!input.plan.intensityAllowed && directive.action in setOf(CanonicalCoachAction.PUSH, CanonicalCoachAction.TRAIN_AS_PLANNED)) {
            issues += "A closed intensity gate retained an intensity-authorizing action."
        }
        if (directive.stopConditions.none { it.kind == CoachStopKind.SYMPTOM }) {
            issues += "The directive omitted symptom stop conditions."
        }
        if (directive.stopConditions.none { it.kind == CoachStopKind.DOSE_CAP }) {
            issues += "The directive omitted a dose cap."
        }
        // isBlank counts whitespace-only text as missing as well as empty text.
        if (
            listOf(
                directive.title,
                directive.doNow,
                directive.dose.summary,
                directive.primaryReason,
                directive.avoid,
                directive.nextEvidenceCheckpoint
            ).any(String::isBlank)
        ) {
            issues += "The directive omitted a required explanation."
        }
        if (projections.size != AlvovelIntelligence.Surface.entries.size) {
            issues += "One or more page projections are missing."
        }
        projections.forEach { projection ->
            if (projection.directiveId != directive.id || projection.revision != directive.revision) {
                issues += "${projection.surface} has a different directive identity."
            }
            if (projection.action != directive.action) {
                issues += "${projection.surface} changed the canonical action."
            }
            if (projection.dose != directive.dose) {
                issues += "${projection.surface} changed the canonical dose."
            }
            if (projection.stopConditions != directive.stopConditions) {
                issues += "${projection.surface} changed stop conditions."
            }
        }
        // Applies the same day, status, source and epoch rules that assemble used to filter
        // patterns, so every estimate in input.qualifiedPatterns is judged by them here.
        input.qualifiedPatterns.forEach { estimate ->
            if (estimate.evaluatedThroughDay > input.day) {
                issues += "A personal pattern contains future evidence."
            }
            if (
                estimate.status !in setOf(
                    PersonalEvidenceStatus.SUPPORTED,
                    PersonalEvidenceStatus.CONFIRMED_EXPERIMENT
                )
            ) {
                issues += "An unqualified personal pattern entered arbitration."
            }
            // Both sides are reduced to their base source before comparing, matching the filter in
            // assemble.
            input.evidence.primarySourceId?.let { source ->
                if (BodySourceIds.baseSource(estimate.sourceId) != BodySourceIds.baseSource(source)) {
                    issues += "A personal pattern belongs to another wearable source."
                }
            }
            input.evidence.sourceEpochDay?.let { epoch ->
                if (estimate.epochId != epoch && !estimate.epochId.endsWith("@$epoch")) {
                    issues += "A personal pattern belongs to another calibration epoch."
                }
            }
        }
        // Matching is by substring on lowercased text, so "no diagnosis today" still triggers the
        // diagnosis phrase.
        val combined = listOf(
            directive.primaryReason,
            directive.doNow,
            directive.improveTomorrow
        ).joinToString(" ").lowercase(Locale.US)
        if (DIAGNOSTIC_PHRASES.any(combined::contains)) {
            issues += "Directive uses diagnostic certainty unsupported by wearable evidence."
        }
        // Core audits count only ERROR-severity issues; warnings at other severities do not fail
        // arbitration.
        if (!failClosedDecision) {
            if (input.plan.coreV2.audit.issues.any { it.severity == CoachDecisionAudit.Severity.ERROR }) {
                issues += "Coach V2 audit failed."
            }
            if (input.plan.coreV3.audit.issues.any { it.severity == CoachDecisionAudit.Severity.ERROR }) {
                issues += "Coach V3 audit failed."
            }
            if (input.plan.coreV4.audit.issues.any { it.severity == CoachDecisionAudit.Severity.ERROR }) {
                issues += "Coach Core V4 audit failed."
            }
        }
        // passed is read before distinct(), but removing duplicates cannot empty a non-empty list,
        // so the result is the same.
        return CoachArbitrationAudit(issues.isEmpty(), issues.distinct())
    }

    private fun failClosed(
        input: GroundedCoachInput,
        issues: List<String>
    ): CanonicalCoachDirective {
        // Issues are sorted before hashing, so the same failures reported in a different order
        // give the same id.
        val id = "coach-${sha256(
            listOf(
                input.day,
                "$REVISION",
                "fail-closed",
                input.evidence.modelVersion.toString(),
                input.evidence.primarySourceId.orEmpty(),
                input.evidence.sourceEpochDay.orEmpty(),
                issues.sorted().joinToString("|")
            ).joinToString("|")
        ).take(20)}"
        // The fallback offers no numeric target, no zones, 0..0 hard minutes and no personal
        // patterns, and it has no live-response stop. It still has the symptom and dose-cap stops
        // that the audit requires.
        return CanonicalCoachDirective(
            id = id,
            revision = REVISION,
            day = input.day,
            action = CanonicalCoachAction.WAIT_FOR_EVIDENCE,
            title = "Wait while Alvovel checks today's plan",
            doNow = "Use normal easy movement only, or rest if you feel unwell.",
            dose = CoachDose(
                summary = "No numeric target until the checks agree.",
                durationMinutes = null,
                permittedZones = null,
                hardMinutes = 0..0,
                targetExertion = null,
                strengthIntent = null
            ),
            stopConditions = listOf(
                CoachStopCondition(
                    CoachStopKind.SYMPTOM,
                    "Stop for chest pain, fainting, severe or unusual breathlessness, or new concerning symptoms."
                ),
                CoachStopCondition(
                    CoachStopKind.DOSE_CAP,
                    "No hard minutes are authorized while the coaching checks disagree."
                ),
                CoachStopCondition(
                    CoachStopKind.EVIDENCE_CHECKPOINT,
                    "Recheck after the complete body model settles."
                )
            ),
            primaryReason = "Alvovel found an internal evidence or coaching disagreement and withheld the training decision.",
            changeFromBaseline = null,
            avoid = "Avoid using a partial score to authorize intensity.",
            improveTomorrow = "Keep the wearable connected and preserve the next complete measurement window.",
            confidence = "Withheld",
            nextEvidenceCheckpoint = "Recheck after the complete body model settles.",
            evidenceKeys = input.evidence.decisionEvidence.supportingKeys,
            personalPatternIds = emptySet()
        )
    }

    // Calibration always waits; a closed intensity gate caps everything else at recover or reduce.
    private fun action(plan: AlvovelPlan): CanonicalCoachAction = when {
        // Branches are tried in order: a CALIBRATING call waits even when the gate is closed, and
        // the gate check comes before PUSH, TRAIN and MAINTAIN.
        plan.truth.call == DailyTruth.Call.CALIBRATING -> CanonicalCoachAction.WAIT_FOR_EVIDENCE
        // With the gate closed, a REST call gives RECOVER, and any other call except CALIBRATING
        // gives REDUCE.
        !plan.intensityAllowed && plan.truth.call == DailyTruth.Call.REST -> CanonicalCoachAction.RECOVER
        !plan.intensityAllowed -> CanonicalCoachAction.REDUCE
        plan.truth.call == DailyTruth.Call.PUSH -> CanonicalCoachAction.PUSH
        // Example: an open gate with a TRAIN or MAINTAIN call gives TRAIN_AS_PLANNED; an open gate
        // with EASY gives REDUCE.
        plan.truth.call in setOf(DailyTruth.Call.TRAIN, DailyTruth.Call.MAINTAIN) -> CanonicalCoachAction.TRAIN_AS_PLANNED
        plan.truth.call == DailyTruth.Call.EASY -> CanonicalCoachAction.REDUCE
        else -> CanonicalCoachAction.RECOVER
    }

    /**
     * Example: an open gate with planned hard minutes 0..5 has last 5, so zones are 1..4. The same
     * plan with 0..0 and a MAINTAIN call gives 1..3.
     */
    private fun permittedZones(plan: AlvovelPlan): IntRange = when {
        !plan.intensityAllowed -> 1..2
        plan.coaching.hardMinutes.last > 0 -> 1..4
        plan.truth.call == DailyTruth.Call.MAINTAIN -> 1..3
        else -> 1..2
    }

    /**
     * Checks run in order: incomplete readiness returns "Withheld" before any quality flag is
     * looked at, and any of the three provenance flags returns "Limited" before personalization is
     * checked.
     */
    private fun confidence(input: GroundedCoachInput): String {
        if (input.evidence.readiness != DailyEvidenceReadiness.COMPLETE) {
            return "Withheld"
        }
        val flags = input.evidence.decisionEvidence.qualityFlags
        if (flags.any {
                it in setOf(
                    DailyEvidenceQualityFlag.SOURCE_DISAGREEMENT,
                    DailyEvidenceQualityFlag.SOURCE_EPOCH_MISMATCH,
                    DailyEvidenceQualityFlag.UNKNOWN_PROVENANCE
                )
            }) {
            return "Limited"
        }
        return if (input.plan.confidence == AdvancedCoach.Confidence.PERSONALIZED) {
            "Personalized"
        } else {
            "Estimated"
        }
    }

    /**
     * Gives 64 lowercase hex characters, two per byte. Callers keep the first 20, so ids are
     * "coach-" followed by 20 hex characters.
     */
    private fun sha256(value: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        return digest.digest(value.toByteArray(Charsets.UTF_8)).joinToString("") {
            "%02x".format(it)
        }
    }

    /**
     * Every phrase is lowercase because the audit text is lowercased before matching; an uppercase
     * entry here would never match.
     */
    private val DIAGNOSTIC_PHRASES = setOf(
        "you are sick",
        "you have an infection",
        "immune system is high",
        "you are injured",
        "diagnosis"
    )
}
