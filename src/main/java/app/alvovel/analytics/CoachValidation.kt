/*
 * Turns a day's coach plan, a workout's frozen start plan and a finished workout into three flat
 * ledger records, and fingerprints their inputs and outputs with SHA-256 hex digests. The
 * stateless replay pass checks decision, plan and outcome lists against fixed rules and returns
 * counted issues. activeEvaluation narrows a ledger to the newest model version and its source
 * lane, then replays only that slice. promotion builds on that slice and grades four gates, but
 * always reports shadow mode with automatic promotion off. Records hold no references to live
 * objects, so any list of them can be replayed on its own.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import app.alvovel.data.BodySourcePolicy
import app.alvovel.data.DailyMetric
import app.alvovel.data.PostWorkoutAssessment
import app.alvovel.data.StrengthDose
import app.alvovel.data.WorkoutGoal
import app.alvovel.data.WorkoutPlanSnapshot
import app.alvovel.data.WorkoutRow
import java.security.MessageDigest
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONArray
import org.json.JSONObject

/**
 * Coaching ledger and replay engine.
 *
 * Records the decision, workout prescription, and next-morning consequence that actually occurred,
 * and replays those records through deterministic invariants.
 *
 * The replay can block promotion, but it never tunes or promotes the coach.
 */
object CoachValidation {
    /**
     * Default schemaVersion for all three record types; it is the first field of the outcome
     * content hash, so changing it changes every recomputed outcome hash.
     */
    const val SCHEMA_VERSION = 3

    /**
     * One day's coach decision as built by decision(); replay groups these by inputHash and
     * expects a single planHash per group.
     */
    data class DecisionRecord(
        val schemaVersion: Int = SCHEMA_VERSION,
        val modelVersion: Int,
        val revision: Int = 0,
        val day: String,
        val generatedAtEpochSec: Long,
        val sourceId: String,
        val sourceEpochDay: String?,
        val inputHash: String,
        val planHash: String,
        val evidenceTier: String,
        val sameSourceBaselineDays: Int,
        val sourceChangedRecently: Boolean,
        val missingInputs: List<String>,
        val contextSignals: List<String>,
        val recovery: Double?,
        val sleep: Double?,
        val exertion: Double?,
        val capacity: Double?,
        val hrv: Double?,
        val restingHr: Int?,
        val respiration: Double?,
        val temperatureDeviation: Double?,
        val spo2: Double?,
        val call: String,
        val directive: String,
        val intensityAllowed: Boolean,
        val hardMinutesLow: Int,
        val hardMinutesHigh: Int,
        val targetExertionLow: Int?,
        val targetExertionHigh: Int?,
        val commandTitle: String,
        val commandAction: String,
        val commandLimit: String,
        val commandRecheck: String,
        val auditPassed: Boolean,
        val auditCodes: List<String>,
        val surfaceDirectives: Map<String, String>,
    )

    /**
     * Frozen prescription taken at workout start; recordHash covers the encoded fields, and
     * decisionPlanHash is either the grounded directive id or decisionPlanHash(plan).
     */
    data class WorkoutPlanRecord(
        val schemaVersion: Int = SCHEMA_VERSION,
        val modelVersion: Int,
        val revision: Int = 0,
        val day: String,
        val workoutStartTs: Long,
        val recordedAtEpochSec: Long,
        val sourceId: String,
        val sourceEpochDay: String?,
        val decisionPlanHash: String,
        val sport: String,
        val sportFamily: String,
        val call: String,
        val intensityAllowed: Boolean,
        val durationLow: Int?,
        val durationHigh: Int?,
        val hardMinutesHigh: Int,
        val targetExertionLow: Int?,
        val targetExertionHigh: Int?,
        val startingCapacity: Double?,
        val startingRecovery: Double?,
        val startingDayExertion: Double?,
        val recordHash: String,
    )

    /**
     * Recorded result of one workout plus its next-morning response; several revisions may share a
     * workoutStartTs, and replay and promotion keep only the highest revision.
     */
    data class WorkoutOutcomeRecord(
        val schemaVersion: Int = SCHEMA_VERSION,
        val revision: Int = 0,
        val day: String,
        val workoutStartTs: Long,
        val recordedAtEpochSec: Long,
        val sourceId: String,
        val sourceEpochDay: String?,
        val sport: String,
        val sportFamily: String,
        val plannedTarget: String,
        val completedDurationMinutes: Int,
        val completedSessionExertion: Double?,
        val averageHr: Int?,
        val peakHr: Int?,
        val hrEvidence: String,
        val hrCoveragePct: Int?,
        val reportedDifficulty: Int?,
        val muscularFatiguePct: Double?,
        val sessionQualityPct: Double?,
        val painReported: Boolean?,
        val strengthLoadPoints: Int?,
        val strengthSetCount: Int?,
        val strengthExerciseCount: Int?,
        val strengthTotalReps: Int?,
        val strengthVolumeKg: Double?,
        val strengthTopSetKg: Double?,
        val strengthAverageRir: Double? = null,
        val nextMorningDay: String?,
        val responseState: String,
        val responseSummary: String,
        val complete: Boolean,
        val recordHash: String,
    )

    /**
     * An error issue counts against ReplaySummary.passed; a non-error issue is only a warning.
     */
    data class ReplayIssue(val code: String, val detail: String, val error: Boolean)

    /**
     * Counts cover every record and issue found, while issues may hold fewer entries because
     * replay keeps only the last 30; replay never sets mayTuneCoach, so it stays false.
     */
    data class ReplaySummary(
        val decisions: Int,
        val workoutPlans: Int,
        val workoutOutcomes: Int,
        val completeOutcomes: Int,
        val errors: Int,
        val warnings: Int,
        val issues: List<ReplayIssue>,
        val mayTuneCoach: Boolean = false,
    ) {
        // Warnings never fail the replay; only error issues do.
        val passed: Boolean get() = errors == 0
        companion object { val EMPTY = ReplaySummary(0, 0, 0, 0, 0, 0, emptyList()) }
    }

    /**
     * A ledger slice plus the replay result for exactly that slice.
     */
    data class LedgerState(
        val decisions: List<DecisionRecord>,
        val workoutPlans: List<WorkoutPlanRecord>,
        val workoutOutcomes: List<WorkoutOutcomeRecord>,
        val replay: ReplaySummary,
    ) {
        /**
         * Returned by activeEvaluation when there are no decisions at all.
         */
        companion object { val EMPTY = LedgerState(emptyList(), emptyList(), emptyList(), ReplaySummary.EMPTY) }
    }

    /**
     * One named promotion check with a human-readable count or reason.
     */
    data class PromotionGate(val name: String, val passed: Boolean, val detail: String)

    /**
     * promotion always passes false and "SHADOW" here; only reviewEligible varies.
     */
    data class PromotionStatus(
        val reviewEligible: Boolean,
        val automaticPromotionAllowed: Boolean = false,
        val mode: String = "SHADOW",
        val gates: List<PromotionGate>,
    )

    /**
     * Builds the day's decision record. Grounded package values take priority field by field, and
     * the plan is the fallback. Inputs and the projected output are hashed separately, so replay
     * can tell whether the same inputs ever produced different outputs.
     */
    fun decision(
        plan: AlvovelPlan,
        grounded: GroundedCoachPackage? = null,
        day: DailyMetric,
        capacity: CapacityModel.State?,
        uncertainty: CoachUncertainty.State,
        policy: BodySourcePolicy,
        context: CoachContext,
        profile: CoachProfileMemory,
        generatedAtEpochSec: Long,
    ): DecisionRecord {
        /**
         * Each of these three falls back on its own, so a grounded package without accuracy data
         * still uses the plan's model version and the policy's epoch.
         */
        val modelVersion = grounded?.accuracy?.modelVersion ?: plan.modelVersion
        val sourceId = grounded?.accuracy?.sourceId ?: BodySourceIds.baseSource(day.deviceId)
        val sourceDay = grounded?.accuracy?.sourceEpochDay ?: policy.epochStartDay
        /**
         * Sleep comes from the plan's evidence text: " 82% " trims and strips to "82" and gives
         * 82.0, while a non-numeric value gives null and marks sleep as missing.
         */
        val sleep = plan.evidence.firstOrNull { it.key == "sleep" }?.value
            ?.trim()?.removeSuffix("%")?.toDoubleOrNull()
        /**
         * The fixed order of these checks keeps the missing list, and so inputHash, identical for
         * identical inputs.
         */
        val missing = buildList {
            if (day.recovery == null) add("recovery")
            if (sleep == null) add("sleep")
            if (day.strain == null) add("exertion")
            if (day.avgHrv == null) add("hrv")
            if (day.restingHr == null) add("resting_hr")
        }
        /**
         * Maps each surface name to the grounded projection's action name when there is one, else
         * to the plan projection's directive; replay flags any surface whose value differs from
         * the record's directive.
         */
        val surfaces = AlvovelIntelligence.Surface.entries.associate {
            it.name to (grounded?.projection(it)?.action?.name ?: plan.projection(it).directive.name)
        }
        /**
         * Every value that may steer the plan goes into the input fingerprint; lists are sorted so
         * that ordering alone cannot change inputHash. In org.json, a null value removes the key
         * instead of storing it.
         */
        val inputJson = JSONObject()
            .put("day", day.day)
            .put("sourceId", sourceId)
            .put("sourceEpochDay", sourceDay)
            .put("recovery", day.recovery)
            .put("sleep", sleep)
            .put("exertion", day.strain)
            .put("capacity", capacity?.capacityPct)
            .put("hrv", day.avgHrv)
            .put("restingHr", day.restingHr)
            .put("respiration", day.respRateBpm)
            .put("temperatureDeviation", day.skinTempDevC)
            .put("spo2", day.spo2Pct)
            .put("evidenceTier", uncertainty.tier.name)
            .put("baselineDays", uncertainty.sameSourceBaselineDays)
            .put("sourceChangedRecently", uncertainty.sourceChangedRecently)
            .put("missing", JSONArray(missing))
            .put("context", JSONArray(context.signals.map { it.name }.sorted()))
            .put("subjectiveLoad", context.subjectiveLoadPct)
            .put("profileAge", profile.age)
            .put("profileSex", profile.sex)
            .put("profileWeightKg", profile.weightKg)
            .put("profileHeightCm", profile.heightCm)
            .put("profileHrMax", profile.effectiveHrMax)
            .put("profileHrMaxAnchored", profile.hrMaxAnchored)
            .put("profileGoal", profile.trainingGoal)
            .put("goalEvent", plan.goalPlan.eventLabel)
            .put("goalPhase", plan.goalPlan.phase?.name)
            .put("goalTodayPurpose", plan.goalPlan.todayPurpose?.name)
            .put("v3AdaptivePhase", plan.coreV3.adaptive.phase.name)
            .put("v3OutcomeStatus", plan.coreV3.outcome.status.name)
            .put("v3OutcomeStart", plan.coreV3.outcome.workoutStartTs)
            .put("v3OutcomeComplete", plan.coreV3.outcome.completeMorning)
            .put("v3OutcomePain", plan.coreV3.outcome.painReported)
            .put("v3OutcomeHighFatigue", plan.coreV3.outcome.highReportedFatigue)
            .put("v3PilotVote", plan.coreV3.pilot.currentVote)
            .put("v4Moment", plan.coreV4.moment.name)
            .put("v4Fingerprint", plan.coreV4.semanticFingerprint)
            .put("v4Salience", plan.coreV4.selectedSalience?.id)
            .put("v4Opportunity", plan.coreV4.primaryOpportunity?.type?.name)
            .put("evidence", JSONArray(plan.evidence.map { "${it.key}:${it.value}" }.sorted()))
        /**
         * Uses the plan's current command unless it is the EMPTY sentinel, in which case it builds
         * one from the plan's flat text fields.
         */
        val command = plan.currentCoachCommand.takeIf { it != CoachCommand.EMPTY }
            ?: CoachCommand(plan.headline, plan.action, plan.target, plan.avoid, plan.reason, plan.avoid, plan.checkpoint)
        /**
         * The grounded directive's limit is its first LIVE_RESPONSE stop instruction, or its avoid
         * text when there is none.
         */
        val gatewayDirective = grounded?.directive?.let {
            CoachCommand(
                it.title,
                it.doNow,
                it.dose.summary,
                it.stopConditions.firstOrNull { condition -> condition.kind == CoachStopKind.LIVE_RESPONSE }?.instruction ?: it.avoid,
                it.primaryReason,
                it.avoid,
                it.nextEvidenceCheckpoint,
            )
        }
        /**
         * The grounded dose, when present, overrides the plan's hard-minute range and exertion
         * target, so the record describes what the gateway would show.
         */
        val effectiveHardMinutes = grounded?.directive?.dose?.hardMinutes ?: plan.hardMinutes
        val effectiveTarget = grounded?.directive?.dose?.targetExertion ?: plan.coaching.targetExertion
        /**
         * Intensity is allowed only for PUSH or TRAIN_AS_PLANNED; any other grounded action closes
         * the gate even if the plan allowed it.
         */
        val effectiveIntensity = grounded?.directive?.let {
            it.action in setOf(
                CanonicalCoachAction.PUSH,
                CanonicalCoachAction.TRAIN_AS_PLANNED,
            )
        } ?: plan.intensityAllowed
        val effectiveCall = grounded?.directive?.action?.let(::dailyCallFor) ?: plan.truth.call.name
        val projectedDirective = grounded?.directive?.action?.name ?: plan.directive.name

        /**
         * The output fingerprint covers the effective call, dose, command text and surface map;
         * any wording change in these fields gives a new planHash.
         */
        val output = JSONObject()
            .put("modelVersion", modelVersion)
            .put("call", effectiveCall)
            .put("directive", projectedDirective)
            .put("intensityAllowed", effectiveIntensity)
            .put("hardMinutesLow", effectiveHardMinutes.first)
            .put("hardMinutesHigh", effectiveHardMinutes.last)
            .put("targetExertionLow", effectiveTarget?.first)
            .put("targetExertionHigh", effectiveTarget?.last)
            .put("canonicalDirectiveId", grounded?.directive?.id)
            .put("accuracyAuthority", grounded?.accuracy?.evidenceAuthority?.name)
            .put("title", gatewayDirective?.title ?: command.title)
            .put("action", gatewayDirective?.doNow ?: command.doNow)
            .put("target", gatewayDirective?.target ?: command.target)
            .put("limit", gatewayDirective?.limit ?: command.limit)
            .put("why", gatewayDirective?.why ?: command.why)
            .put("avoid", gatewayDirective?.avoid ?: command.avoid)
            .put("recheck", gatewayDirective?.recheck ?: command.recheck)
            .put("surfaces", JSONObject(surfaces))

        /**
         * Both hashes come from the JSON text, so the same values put in the same order give the
         * same digest.
         */
        val inputHash = sha256(inputJson.toString())
        val planHash = sha256(output.toString())
        /**
         * Collects audit codes from three plan layers and the grounded candidates, then removes
         * duplicates; each candidate issue is shortened to "v5:" plus the first 8 hex characters
         * of its digest.
         */
        val auditCodes = (plan.coreV2.audit.issues.map { it.code } +
            plan.coreV3.audit.issues.map { it.code } +
            plan.coreV4.audit.issues.map { it.code } +
            (grounded?.candidateIssues ?: emptyList()).map {
                "v5:${sha256(it).take(8)}"
            }).distinct()
        /**
         * With no grounded package, its audit counts as passed, so the result then rests only on
         * the three plan audits.
         */
        val auditPassed = plan.coreV2.audit.passed && plan.coreV3.audit.passed &&
            plan.coreV4.audit.passed &&
            (grounded?.audit?.passed ?: true)
        return DecisionRecord(
            modelVersion = modelVersion,
            day = day.day,
            generatedAtEpochSec = generatedAtEpochSec,
            sourceId = sourceId,
            sourceEpochDay = sourceDay,
            inputHash = inputHash,
            planHash = planHash,
            evidenceTier = uncertainty.tier.name,
            sameSourceBaselineDays = uncertainty.sameSourceBaselineDays,
            sourceChangedRecently = uncertainty.sourceChangedRecently,
            missingInputs = missing,
            contextSignals = context.signals.map { it.name }.sorted(),
            recovery = day.recovery,
            sleep = sleep,
            exertion = day.strain,
            capacity = capacity?.capacityPct,
            hrv = day.avgHrv,
            restingHr = day.restingHr,
            respiration = day.respRateBpm,
            temperatureDeviation = day.skinTempDevC,
            spo2 = day.spo2Pct,
            call = effectiveCall,
            directive = projectedDirective,
            intensityAllowed = effectiveIntensity,
            hardMinutesLow = effectiveHardMinutes.first,
            hardMinutesHigh = effectiveHardMinutes.last,
            targetExertionLow = effectiveTarget?.first,
            targetExertionHigh = effectiveTarget?.last,
            commandTitle = output.getString("title"),
            commandAction = output.getString("action"),
            commandLimit = output.getString("limit"),
            commandRecheck = output.getString("recheck"),
            auditPassed = auditPassed,
            auditCodes = auditCodes,
            surfaceDirectives = surfaces,
        )
    }

    /**
     * Freezes the plan at workout start. Call, intensity and duration follow the grounded
     * directive when one exists, while hard minutes, exertion targets and starting state come from
     * the snapshot.
     */
    fun workoutPlan(
        plan: AlvovelPlan,
        grounded: GroundedCoachPackage? = null,
        snapshot: WorkoutPlanSnapshot,
        sport: String,
        goal: AdvancedCoach.Goal,
        policy: BodySourcePolicy,
        recordedAtEpochSec: Long,
    ): WorkoutPlanRecord {
        val family = PersonalDoseResponse.familyForGoal(goal)
        val directive = grounded?.directive
        val record = WorkoutPlanRecord(
            modelVersion = grounded?.accuracy?.modelVersion ?: plan.modelVersion,
            day = snapshot.day,
            workoutStartTs = snapshot.workoutStartTs,
            recordedAtEpochSec = recordedAtEpochSec,
            sourceId = grounded?.accuracy?.sourceId ?: plan.coreV2.uncertainty.sourceId ?: "unknown",
            sourceEpochDay = grounded?.accuracy?.sourceEpochDay ?: policy.epochStartDay,
            decisionPlanHash = directive?.id ?: decisionPlanHash(plan),
            sport = sport,
            sportFamily = family.name,
            call = directive?.action?.let(::dailyCallFor) ?: plan.truth.call.name,
            intensityAllowed = directive?.let {
                // Same gate rule as in decision(): only PUSH and TRAIN_AS_PLANNED allow intensity.
                it.action in setOf(
                    CanonicalCoachAction.PUSH,
                    CanonicalCoachAction.TRAIN_AS_PLANNED,
                )
            } ?: plan.intensityAllowed,
            durationLow = directive?.dose?.durationMinutes?.first ?: plan.coaching.durationMinutes?.first,
            durationHigh = directive?.dose?.durationMinutes?.last ?: plan.coaching.durationMinutes?.last,
            hardMinutesHigh = snapshot.hardMinutesHigh,
            targetExertionLow = snapshot.targetExertionLow,
            targetExertionHigh = snapshot.targetExertionHigh,
            startingCapacity = snapshot.startingCapacity,
            startingRecovery = snapshot.startingRecovery,
            startingDayExertion = snapshot.startingDayExertion,
            recordHash = "",
        )
        // The hash is taken over the record built with an empty recordHash; encode() leaves
        // recordHash out anyway, so checking a record means re-encoding its other fields.
        return record.copy(recordHash = sha256(encode(record).toString()))
    }

    /**
     * Maps a canonical action to the daily call strings used in the ledger; the when covers every
     * entry without an else, so a new action fails to compile until it is mapped here.
     */
    private fun dailyCallFor(action: CanonicalCoachAction): String = when (action) {
        CanonicalCoachAction.RECOVER -> "REST"
        CanonicalCoachAction.REDUCE -> "EASY"
        CanonicalCoachAction.TRAIN_AS_PLANNED -> "TRAIN"
        CanonicalCoachAction.PUSH -> "PUSH"
        CanonicalCoachAction.WAIT_FOR_EVIDENCE -> "CALIBRATING"
    }

    /**
     * Builds the outcome record for one finished workout. Duration, family and strength load are
     * derived here, and completeness and lane come from the adaptation receipt.
     */
    fun workoutOutcome(
        workout: WorkoutRow,
        plan: WorkoutPlanSnapshot?,
        assessment: PostWorkoutAssessment?,
        cardio: WorkoutCardioAnalysis.Result?,
        strengthDose: StrengthDose?,
        receipt: AdaptationReceipt.Result,
        sourceEpochDay: String?,
        recordedAtEpochSec: Long,
    ): WorkoutOutcomeRecord {
        // Falls back to the span between end and start in seconds when no duration is stored.
        val durationS = workout.durationS ?: (workout.endTs - workout.startTs).toDouble()
        // For example, 2730 s gives 45.5 min, which roundToInt rounds to 46; a negative span
        // becomes 0.
        val durationMinutes = (durationS / 60.0).coerceAtLeast(0.0).roundToInt()
        val family = workoutFamily(workout, assessment, strengthDose)
        // Load is rated difficulty clamped to 1..10 times minutes, for example RPE 8 over 46 min
        // gives 368. It needs an assessment and either a family containing "strength" or a
        // STRENGTH goal, so a "hybrid" family qualifies only through the goal.
        val strengthLoadPoints = assessment?.takeIf {
            family.contains("STRENGTH", ignoreCase = true) || it.goal == WorkoutGoal.STRENGTH
        }?.let { it.rpe.coerceIn(1, 10) * durationMinutes }
        // With both bounds 10 and 14 and hardMinutesHigh 6 this reads "Exertion 10-14; up to 6
        // hard min"; a single missing bound switches to the non-numeric wording.
        val target = plan?.let {
            val exertion = if (it.targetExertionLow != null && it.targetExertionHigh != null) {
                "Exertion ${it.targetExertionLow}-${it.targetExertionHigh}"
            } else "No numeric cardiovascular target"
            "$exertion; up to ${it.hardMinutesHigh} hard min"
        } ?: "No frozen start plan"
        // The start time is moved back 4 hours in the device's default zone before the date is
        // taken, so a 02:30 start counts toward the previous calendar day.
        val localDay = Instant.ofEpochSecond(workout.startTs)
            .atZone(ZoneId.systemDefault())
            .minusHours(4)
            .toLocalDate()
            .toString()
        val record = WorkoutOutcomeRecord(
            day = localDay,
            workoutStartTs = workout.startTs,
            recordedAtEpochSec = recordedAtEpochSec,
            sourceId = receipt.sourceLabel ?: BodySourceIds.baseSource(workout.deviceId),
            sourceEpochDay = sourceEpochDay,
            sport = workout.sport,
            sportFamily = family,
            plannedTarget = target,
            completedDurationMinutes = durationMinutes,
            completedSessionExertion = workout.strain,
            averageHr = workout.avgHr,
            peakHr = workout.maxHr,
            hrEvidence = cardio?.evidence?.name ?: "MISSING",
            hrCoveragePct = cardio?.coveragePct,
            reportedDifficulty = assessment?.rpe,
            muscularFatiguePct = assessment?.muscularFatiguePct,
            sessionQualityPct = assessment?.sessionQualityPct,
            painReported = assessment?.painDuringOrAfter,
            strengthLoadPoints = strengthLoadPoints,
            strengthSetCount = strengthDose?.setCount,
            strengthExerciseCount = strengthDose?.exerciseCount,
            strengthTotalReps = strengthDose?.totalReps,
            strengthVolumeKg = strengthDose?.volumeKg,
            strengthTopSetKg = strengthDose?.topSetKg,
            strengthAverageRir = strengthDose?.averageRir,
            nextMorningDay = receipt.nextMorningDay,
            responseState = receipt.state.name,
            responseSummary = receipt.summary,
            complete = receipt.nextMorningDay != null && receipt.state !in setOf(
                AdaptationReceipt.State.PENDING,
                AdaptationReceipt.State.INSUFFICIENT,
            ),
            recordHash = "",
        )
        // The hash is taken over content fields only; see workoutOutcomeContentHash.
        return record.copy(recordHash = workoutOutcomeContentHash(record))
    }

    /**
     * Joins the content fields with the unit separator and hashes the result. revision,
     * recordedAtEpochSec and recordHash are left out, so re-recording identical content gives the
     * same hash.
     */
    internal fun workoutOutcomeContentHash(record: WorkoutOutcomeRecord): String = sha256(listOf(
        record.schemaVersion,
        record.day,
        record.workoutStartTs,
        record.sourceId,
        record.sourceEpochDay,
        record.sport,
        record.sportFamily,
        record.plannedTarget,
        record.completedDurationMinutes,
        record.completedSessionExertion,
        record.averageHr,
        record.peakHr,
        record.hrEvidence,
        record.hrCoveragePct,
        record.reportedDifficulty,
        record.muscularFatiguePct,
        record.sessionQualityPct,
        record.painReported,
        record.strengthLoadPoints,
        record.strengthSetCount,
        record.strengthExerciseCount,
        record.strengthTotalReps,
        record.strengthVolumeKg,
        record.strengthTopSetKg,
        record.strengthAverageRir,
        record.nextMorningDay,
        record.responseState,
        record.responseSummary,
        record.complete,
    ).joinToString("\u001F") { value ->
        when (value) {
            // Nulls are written as "~", and whole numbers and booleans as their text. A Double is
            // written as the distinct raw bit patterns of the value and its two neighbours, joined
            // by "+": 1.5 gives three patterns, while NaN's neighbours are NaN and collapse to
            // one.
            null -> "~"
            is Int, is Long, is Boolean -> value.toString()
            is Double -> listOf(
                java.lang.Double.doubleToRawLongBits(value),
                java.lang.Double.doubleToRawLongBits(Math.nextUp(value)),
                java.lang.Double.doubleToRawLongBits(Math.nextDown(value)),
            ).distinct().joinToString("+")
            else -> value.toString()
        }
    })

    /**
     * Checks the ledger lists against fixed invariants and counts the issues; it reads the records
     * only and returns a new summary.
     */
    fun replay(
        decisions: List<DecisionRecord>,
        workoutPlans: List<WorkoutPlanRecord>,
        workoutOutcomes: List<WorkoutOutcomeRecord>,
    ): ReplaySummary {
        val issues = mutableListOf<ReplayIssue>()
        decisions.forEach { decision ->
            if (!decision.intensityAllowed && decision.hardMinutesHigh > 0) {
                issues += ReplayIssue("closed_gate_hard_minutes", "${decision.day} revision ${decision.revision} contains hard minutes behind a closed gate.", true)
            }
            // While calibrating, both exertion bounds must be null.
            if (decision.call == "CALIBRATING" && (decision.targetExertionLow != null || decision.targetExertionHigh != null)) {
                issues += ReplayIssue("calibrating_numeric_target", "${decision.day} contains a numeric Exertion target while calibrating.", true)
            }
            // Each failed runtime audit becomes an error that lists the audit codes.
            if (!decision.auditPassed) {
                issues += ReplayIssue("runtime_audit_failed", "${decision.day}: ${decision.auditCodes.joinToString()}", true)
            }
            // Surfaces pass only when their distinct values are empty or exactly the record's
            // directive; for example {TRAIN, REDUCE} or {REDUCE} under a TRAIN directive both
            // fail.
            val surfaceSet = decision.surfaceDirectives.values.toSet()
            if (surfaceSet.size > 1 || surfaceSet.any { it != decision.directive }) {
                issues += ReplayIssue("surface_contradiction", "${decision.day} projects more than one directive: ${surfaceSet.joinToString()}.", true)
            }
        }
        // Identical input hashes, across days and revisions, must map to one planHash; otherwise
        // the plan did not follow from its inputs alone.
        decisions.groupBy { it.inputHash }.forEach { (inputHash, records) ->
            if (records.map { it.planHash }.distinct().size > 1) {
                issues += ReplayIssue("nondeterministic_plan", "Input ${inputHash.take(10)} produced more than one plan.", true)
            }
        }
        // The same gate rule applied to frozen start plans.
        workoutPlans.forEach { record ->
            if (!record.intensityAllowed && record.hardMinutesHigh > 0) {
                issues += ReplayIssue("workout_reopened_gate", "${record.day} ${record.sport} start plan reopened hard work.", true)
            }
        }
        // Keeps the highest revision per workout start; on a tie, maxByOrNull keeps the first one
        // found.
        val outcomes = workoutOutcomes.groupBy { it.workoutStartTs }
            .mapNotNull { (_, records) -> records.maxByOrNull { it.revision } }
        // A complete outcome with a blank source id cannot be tied to a lane.
        outcomes.filter { it.complete && it.sourceId.isBlank() }.forEach { record ->
            issues += ReplayIssue("outcome_without_lane", "Workout ${record.workoutStartTs} completed without a source lane.", true)
        }
        // This is a warning, not an error: decisions exist but no workout has closed its loop yet.
        if (decisions.isNotEmpty() && outcomes.none { it.complete }) {
            issues += ReplayIssue("outcomes_forming", "No workout has a complete next-morning validation outcome yet.", false)
        }
        // workoutOutcomes counts distinct workouts rather than revisions. Error and warning counts
        // include every issue, even those cut from the 30 kept in issues.
        return ReplaySummary(
            decisions = decisions.size,
            workoutPlans = workoutPlans.size,
            workoutOutcomes = workoutOutcomes.map { it.workoutStartTs }.distinct().size,
            completeOutcomes = outcomes.count { it.complete },
            errors = issues.count { it.error },
            warnings = issues.count { !it.error },
            issues = issues.takeLast(30),
        )
    }

    /**
     * Picks the newest decision by model version, then by day string order, then by generation
     * time. It keeps only records in that decision's model and source lane, then replays that
     * slice.
     */
    fun activeEvaluation(state: LedgerState): LedgerState {
        val active = state.decisions.maxWithOrNull(
            compareBy<DecisionRecord> { it.modelVersion }
                .thenBy { it.day }
                .thenBy { it.generatedAtEpochSec },
        ) ?: return LedgerState.EMPTY
        val decisions = state.decisions.filter {
            it.modelVersion == active.modelVersion &&
                it.sourceId == active.sourceId &&
                it.sourceEpochDay == active.sourceEpochDay
        }
        val plans = state.workoutPlans.filter {
            it.modelVersion == active.modelVersion &&
                it.sourceId == active.sourceId &&
                it.sourceEpochDay == active.sourceEpochDay
        }
        // Outcomes carry no model version, so they join the slice through a matching plan start
        // time plus the same source lane.
        val planIds = plans.map { it.workoutStartTs }.toHashSet()
        val outcomes = state.workoutOutcomes.filter {
            it.workoutStartTs in planIds &&
                it.sourceId == active.sourceId &&
                it.sourceEpochDay == active.sourceEpochDay
        }
        return LedgerState(decisions, plans, outcomes, replay(decisions, plans, outcomes))
    }

    /**
     * Grades the active lane against four gates; reviewEligible is true only when every gate
     * passes, and the status never allows automatic promotion.
     */
    fun promotion(state: LedgerState): PromotionStatus {
        val active = activeEvaluation(state)
        val activeOutcomes = active.workoutOutcomes.groupBy { it.workoutStartTs }
            .mapNotNull { (_, records) -> records.maxByOrNull { it.revision } }
        // Every active decision already shares one sourceEpochDay, so this filter keeps them all;
        // the gate then counts distinct days, and an empty slice gives 0.
        val activeEpoch = active.decisions.lastOrNull()?.sourceEpochDay
        val settledActiveDays = active.decisions.filter { it.sourceEpochDay == activeEpoch }
            .map { it.day }
            .distinct()
            .size
        // A closed loop is a latest-revision outcome that is complete, in the active epoch and has
        // a non-blank source.
        val activeClosedLoops = activeOutcomes.count {
            it.complete && it.sourceEpochDay == activeEpoch && it.sourceId.isNotBlank()
        }
        val gates = listOf(
            PromotionGate(
                name = "Replay integrity",
                passed = active.replay.passed,
                detail = if (active.replay.passed) {
                    "No deterministic or surface contradictions in the active model lane."
                } else "${active.replay.errors} active-lane replay errors remain.",
            ),
            PromotionGate(
                name = "Stable source epoch",
                passed = settledActiveDays >= 14,
                detail = "$settledActiveDays/14 settled days in the active source epoch.",
            ),
            PromotionGate(
                name = "Closed workout loops",
                passed = activeClosedLoops >= 12,
                detail = "$activeClosedLoops/12 same-lane next-morning outcomes.",
            ),
            PromotionGate(
                name = "Runtime audits",
                passed = active.decisions.isNotEmpty() && active.decisions.all { it.auditPassed },
                detail = "Every active-model decision must pass the fail-closed audit.",
            ),
        )
        return PromotionStatus(gates.all { it.passed }, false, "SHADOW", gates)
    }

    /**
     * Fingerprints the plan's call, directive, command text, gate and hard-minute range, joined by
     * the unit separator; nulls appear as "null" and enums as their names.
     */
    fun decisionPlanHash(plan: AlvovelPlan): String = sha256(listOf(
        plan.modelVersion,
        plan.day,
        plan.coreV2.uncertainty.sourceId,
        plan.truth.call,
        plan.directive,
        plan.headline,
        plan.action,
        plan.target,
        plan.reason,
        plan.avoid,
        plan.checkpoint,
        plan.intensityAllowed,
        plan.hardMinutes.first,
        plan.hardMinutes.last,
    ).joinToString("\u001F"))

    /**
     * Unlike decisionPlanHash, this leaves out the command wording but adds exertion, duration and
     * today's goal purpose, so a rewording alone keeps the same hash.
     */
    fun feedbackPlanHash(plan: AlvovelPlan): String = sha256(listOf(
        plan.modelVersion,
        plan.day,
        plan.coreV2.uncertainty.sourceId,
        plan.truth.call,
        plan.directive,
        plan.intensityAllowed,
        plan.hardMinutes.first,
        plan.hardMinutes.last,
        plan.coaching.targetExertion?.first,
        plan.coaching.targetExertion?.last,
        plan.coaching.durationMinutes?.first,
        plan.coaching.durationMinutes?.last,
        plan.goalPlan.todayPurpose,
    ).joinToString("\u001F"))

    /**
     * A workout counts as strength when it has a strength dose, a STRENGTH goal, or a sport name
     * containing one of four substrings. Strength plus any cardio family other than "other"
     * becomes "hybrid".
     */
    private fun workoutFamily(
        workout: WorkoutRow,
        assessment: PostWorkoutAssessment?,
        strengthDose: StrengthDose?,
    ): String {
        val lowerSport = workout.sport.lowercase(Locale.ROOT)
        val strength = strengthDose != null ||
            assessment?.goal == WorkoutGoal.STRENGTH ||
            listOf("strength", "weight", "lift", "resistance").any { it in lowerSport }
        return when {
            strength && WorkoutCardioAnalysis.sportFamily(workout) != "other" -> "hybrid"
            strength -> "strength"
            else -> WorkoutCardioAnalysis.sportFamily(workout)
        }
    }

    /**
     * Gives the UTF-8 SHA-256 digest as 64 lowercase hex characters.
     */
    private fun sha256(value: String): String = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

    /**
     * Encodes every plan field except recordHash, so the hash in workoutPlan does not cover
     * itself.
     */
    private fun encode(record: WorkoutPlanRecord): JSONObject = JSONObject()
        .put("schemaVersion", record.schemaVersion)
        .put("modelVersion", record.modelVersion)
        .put("revision", record.revision)
        .put("day", record.day)
        .put("workoutStartTs", record.workoutStartTs)
        .put("recordedAtEpochSec", record.recordedAtEpochSec)
        .put("sourceId", record.sourceId)
        .put("sourceEpochDay", record.sourceEpochDay)
        .put("decisionPlanHash", record.decisionPlanHash)
        .put("sport", record.sport)
        .put("sportFamily", record.sportFamily)
        .put("call", record.call)
        .put("intensityAllowed", record.intensityAllowed)
        .put("durationLow", record.durationLow)
        .put("durationHigh", record.durationHigh)
        .put("hardMinutesHigh", record.hardMinutesHigh)
        .put("targetExertionLow", record.targetExertionLow)
        .put("targetExertionHigh", record.targetExertionHigh)
        .put("startingCapacity", record.startingCapacity)
        .put("startingRecovery", record.startingRecovery)
        .put("startingDayExertion", record.startingDayExertion)

    /**
     * Encodes every outcome field except recordHash; unlike the content hash, it includes revision
     * and recordedAtEpochSec.
     */
    private fun encode(record: WorkoutOutcomeRecord): JSONObject = JSONObject()
        .put("schemaVersion", record.schemaVersion)
        .put("revision", record.revision)
        .put("day", record.day)
        .put("workoutStartTs", record.workoutStartTs)
        .put("recordedAtEpochSec", record.recordedAtEpochSec)
        .put("sourceId", record.sourceId)
        .put("sourceEpochDay", record.sourceEpochDay)
        .put("sport", record.sport)
        .put("sportFamily", record.sportFamily)
        .put("plannedTarget", record.plannedTarget)
        .put("completedDurationMinutes", record.completedDurationMinutes)
        .put("completedSessionExertion", record.completedSessionExertion)
        .put("averageHr", record.averageHr)
        .put("peakHr", record.peakHr)
        .put("hrEvidence", record.hrEvidence)
        .put("hrCoveragePct", record.hrCoveragePct)
        .put("reportedDifficulty", record.reportedDifficulty)
        .put("muscularFatiguePct", record.muscularFatiguePct)
        .put("sessionQualityPct", record.sessionQualityPct)
        .put("painReported", record.painReported)
        .put("strengthLoadPoints", record.strengthLoadPoints)
        .put("strengthSetCount", record.strengthSetCount)
        .put("strengthExerciseCount", record.strengthExerciseCount)
        .put("strengthTotalReps", record.strengthTotalReps)
        .put("strengthVolumeKg", record.strengthVolumeKg)
        .put("strengthTopSetKg", record.strengthTopSetKg)
        .put("strengthAverageRir", record.strengthAverageRir)
        .put("nextMorningDay", record.nextMorningDay)
        .put("responseState", record.responseState)
        .put("responseSummary", record.responseSummary)
        .put("complete", record.complete)
}
