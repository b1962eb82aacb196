/*
 * Holds the domain model and deterministic rules for an onboarding-to-plan coaching flow.
 * OnboardingDraft.completedProfile validates answers into a Profile, and
 * DeterministicSafetyScreeningEngine turns a SafetyScreening into a SafetyDecision.
 * RuleBasedWorkoutRecommendationEngine then combines both, asking RuleBasedExerciseSelectionEngine
 * to pick from the private catalog one movement pattern at a time. Later, check-ins and
 * DeterministicProgressionEngine produce ProgressionDecisions, which PlanRevisionEngine applies or
 * withholds; EquipmentPlanRegenerator merges a regenerated plan after an equipment change.
 * ConservativeNutritionTargetCalculator and BodyMeasurementEngine stand apart and compute ranges
 * and trends from their own inputs. The engines keep no mutable state; the only shared data is the
 * immutable exercise catalog.
 */
package app.alvovel.analytics

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.roundToInt

/**
 * Pure transformation-domain engines and their records: conservative
 * body-measurement trend honesty and related domain types.
 */
// Domain types for onboarding answers and nutrition targets.
// Nested screening, planning and workout types and their engine interfaces.
object TransformationDomain {
    const val PLAN_SCHEMA_VERSION = 1
    /**
     * Same value as the schemaVersion default in Profile, but the two are separate literals, so
     * changing one leaves the other as it is; OnboardingDraft defaults its own schemaVersion to 1
     * and does not copy it into the Profile it builds.
     */
    const val PROFILE_SCHEMA_VERSION = 2

    /**
     * An empty equipment selection becomes NONE in the profile, so a user who picks nothing still
     * gets a bodyweight-only profile instead of being rejected.
     *
     * CUSTOM stands for items named in customEquipment rather than for one fixed kind of
     * equipment.
     *
     * CUSTOM is never used by a built-in entry, so no catalog exercise matches on CUSTOM alone.
     */
    enum class Equipment {
        /**
         * An exercise whose equipment set contains NONE counts as available whatever the profile
         * owns, in both the selector's equipmentAvailable and the regenerator's isAvailable.
         */
        NONE,
        MAT,
        RESISTANCE_BANDS,
        ADJUSTABLE_DUMBBELLS,
        FIXED_DUMBBELLS,
        BENCH,
        /**
         * No catalog entry lists BARBELL, SQUAT_RACK, CABLE_MACHINE or CARDIO_EQUIPMENT, so owning
         * only these adds no built-in exercise beyond the ones listing NONE.
         */
        BARBELL,
        SQUAT_RACK,
        PULL_UP_BAR,
        CABLE_MACHINE,
        /**
         * A profile holding FULL_GYM passes every exercise's equipment check in both availability
         * functions, whatever items the exercise lists.
         */
        FULL_GYM,
        CARDIO_EQUIPMENT,
        CUSTOM,
    }

    /**
     * Patterns are the unit of plan building: buildDay asks the selector for one exercise per
     * pattern, the regenerator matches old and new exercises by pattern, and limitations exclude
     * exercises by pattern.
     */
    enum class MovementPattern {
        SQUAT,
        HINGE,
        HORIZONTAL_PUSH,
        HORIZONTAL_PULL,
        VERTICAL_PUSH,
        VERTICAL_PULL,
        CARRY,
        CORE,
        /**
         * No catalog entry uses CARDIO and no day template in buildDay requests it, so the
         * selector never returns an exercise for it from the built-in catalog.
         */
        CARDIO,
    }

    /**
     * Every answer is optional. baselinePriority reads the repetition, comfort and hold answers to
     * rank starting variations, and any pain above zero turns that ranking off entirely.
     */
    data class BaselineAssessment(
        val sitToStandRepetitions: Int? = null,
        val pushUpVariation: String? = null,
        val pushUpRepetitions: Int? = null,
        val hingeComfort0To10: Int? = null,
        val coreHoldSeconds: Int? = null,
        val briskWalkMinutes: Int? = null,
        val effort0To10: Int? = null,
        val pain0To10: Int? = null,
    )

    /**
     * Per-serving values are nullable, so a resolved food can carry a name without any nutrition
     * numbers.
     */
    data class BarcodeFood(
        val barcode: String,
        val name: String,
        val caloriesPerServing: Double?,
        val proteinGPerServing: Double?,
    )

    interface BarcodeFoodProvider {
        /**
         * Null means no food was resolved for the barcode; NoBarcodeFoodProvider answers null for
         * every input.
         */
        suspend fun resolve(barcode: String): BarcodeFood?
    }

    /**
     * Every entry is built through exercise(), which passes false for noisy and leaves
     * minimumExperience at NEW and stressedAreas empty, so the experience, stressed-area and quiet
     * checks never exclude a built-in entry. Substitutions hold display names, not ids, so they
     * cannot be fed to substitution().
     */
    private val catalog: List<ExerciseDefinition> = listOf(
        exercise("chair_squat", "Chair squat", MovementPattern.SQUAT, setOf("quadriceps", "glutes"), setOf(Equipment.NONE), "Sit back to a stable chair, touch lightly, then stand through the whole foot.", listOf("Knees collapsing inward", "Dropping onto the chair"), listOf("Supported sit-to-stand")),
        exercise("goblet_squat", "Goblet squat", MovementPattern.SQUAT, setOf("quadriceps", "glutes"), setOf(Equipment.ADJUSTABLE_DUMBBELLS, Equipment.FIXED_DUMBBELLS, Equipment.FULL_GYM), "Hold one dumbbell close to the chest and squat through a comfortable range.", listOf("Losing foot pressure", "Forcing painful depth"), listOf("Chair squat", "Leg press")),
        exercise("glute_bridge", "Glute bridge", MovementPattern.HINGE, setOf("glutes", "hamstrings"), setOf(Equipment.NONE, Equipment.MAT), "Drive through the feet and lift the hips without arching the lower back.", listOf("Overarching", "Pushing through the toes"), listOf("Supported hip hinge"), floor = true),
        exercise("supported_hinge", "Supported hip hinge", MovementPattern.HINGE, setOf("hamstrings", "glutes"), setOf(Equipment.NONE), "Keep one hand on a stable support, push the hips back, and stop at a comfortable range.", listOf("Turning it into a squat", "Forcing range"), listOf("Glute bridge")),
        exercise("db_rdl", "Dumbbell Romanian deadlift", MovementPattern.HINGE, setOf("hamstrings", "glutes", "back"), setOf(Equipment.ADJUSTABLE_DUMBBELLS, Equipment.FIXED_DUMBBELLS, Equipment.FULL_GYM), "Push the hips back with a braced trunk and keep the weights close.", listOf("Turning it into a squat", "Rounding to gain range"), listOf("Supported hip hinge", "Glute bridge")),
        exercise("incline_pushup", "Incline push-up", MovementPattern.HORIZONTAL_PUSH, setOf("chest", "triceps", "shoulders"), setOf(Equipment.NONE, Equipment.BENCH), "Use a stable surface and lower the chest with the body in one line.", listOf("Flaring elbows", "Sagging hips"), listOf("Wall push-up")),
        exercise("db_press", "Dumbbell bench press", MovementPattern.HORIZONTAL_PUSH, setOf("chest", "triceps", "shoulders"), setOf(Equipment.ADJUSTABLE_DUMBBELLS, Equipment.FIXED_DUMBBELLS, Equipment.BENCH, Equipment.FULL_GYM), "Keep feet planted and lower the dumbbells with controlled elbows.", listOf("Bouncing", "Forcing shoulder depth"), listOf("Incline push-up", "Cable press")),
        exercise("band_row", "Resistance-band row", MovementPattern.HORIZONTAL_PULL, setOf("upper back", "biceps"), setOf(Equipment.RESISTANCE_BANDS), "Pull the handles toward the ribs while keeping the shoulders away from the ears.", listOf("Shrugging", "Leaning back"), listOf("One-arm dumbbell row")),
        exercise("db_row", "One-arm dumbbell row", MovementPattern.HORIZONTAL_PULL, setOf("upper back", "biceps"), setOf(Equipment.ADJUSTABLE_DUMBBELLS, Equipment.FIXED_DUMBBELLS, Equipment.BENCH, Equipment.FULL_GYM), "Brace on a stable surface and pull toward the hip without twisting.", listOf("Rotating the trunk", "Shrugging"), listOf("Resistance-band row", "Cable row")),
        exercise("prone_w", "Prone W raise", MovementPattern.HORIZONTAL_PULL, setOf("upper back", "rear shoulders"), setOf(Equipment.NONE, Equipment.MAT), "Lie face down, draw the elbows toward the ribs, and lift only through a comfortable range.", listOf("Shrugging", "Lifting through the lower back"), listOf("Resistance-band row"), floor = true),
        exercise("half_kneeling_press", "Half-kneeling dumbbell press", MovementPattern.VERTICAL_PUSH, setOf("shoulders", "triceps", "core"), setOf(Equipment.ADJUSTABLE_DUMBBELLS, Equipment.FIXED_DUMBBELLS, Equipment.MAT, Equipment.FULL_GYM), "Brace the trunk and press one dumbbell without leaning back.", listOf("Arching the back", "Pressing through pain"), listOf("Seated dumbbell press"), floor = true),
        exercise("band_pulldown", "Band pulldown", MovementPattern.VERTICAL_PULL, setOf("back", "biceps"), setOf(Equipment.RESISTANCE_BANDS, Equipment.PULL_UP_BAR), "Pull the band toward the upper chest while keeping the ribs controlled.", listOf("Leaning far back", "Shrugging"), listOf("Cable pulldown")),
        exercise("farmer_carry", "Farmer carry", MovementPattern.CARRY, setOf("grip", "core", "upper back"), setOf(Equipment.ADJUSTABLE_DUMBBELLS, Equipment.FIXED_DUMBBELLS, Equipment.FULL_GYM), "Walk tall with controlled steps and steady breathing.", listOf("Leaning", "Rushing"), listOf("Suitcase hold")),
        exercise("dead_bug", "Dead bug", MovementPattern.CORE, setOf("core"), setOf(Equipment.NONE, Equipment.MAT), "Keep the trunk quiet while slowly extending opposite limbs.", listOf("Lower-back arching", "Moving too fast"), listOf("Standing anti-rotation press"), floor = true),
        exercise("standing_march", "Standing march", MovementPattern.CORE, setOf("core", "hip flexors"), setOf(Equipment.NONE), "Stand tall and alternate controlled knee lifts without trunk sway.", listOf("Leaning", "Rushing"), listOf("Dead bug")),
    )

    // Built-in catalog entries never require unilateral progression.
    private fun exercise(
        id: String,
        name: String,
        pattern: MovementPattern,
        muscles: Set<String>,
        equipment: Set<Equipment>,
        instructions: String,
        mistakes: List<String>,
        substitutions: List<String>,
        floor: Boolean = false,
    ): ExerciseDefinition = ExerciseDefinition(
        id,
        name,
        pattern,
        muscles,
        equipment,
        floor,
        false,
        instructions,
        mistakes,
        substitutions,
    )

    /* --------------------------------------------------------------------- */
    /* Comparable body-measurement trends.                                  */
    /* --------------------------------------------------------------------- */
    enum class MeasurementConfidence { NONE, SINGLE, EARLY, COMPARABLE }

    /**
     * Used as the area of a Limitation, as the stressedAreas of an exercise, and as the painful
     * area passed to substitution().
     */
    enum class BodyArea {
        NECK,
        SHOULDER,
        ELBOW,
        WRIST_HAND,
        UPPER_BACK,
        LOWER_BACK,
        HIP,
        KNEE,
        ANKLE_FOOT,
        OTHER
    }

    /**
     * A reading counts only if isValid accepts it, which needs at least one of weight or waist.
     * comparableConditions decides whether it enters the trend at all.
     */
    data class BodyMeasurement(
        val day: LocalDate,
        val weightKg: Double? = null,
        val waistCm: Double? = null,
        /** The athlete uses the same conditions/device/method as prior weights. */
        val comparableConditions: Boolean
    )

    /**
     * validMeasurements counts every accepted reading; comparableMeasurements counts only those
     * taken under comparable conditions. Both change fields stay null until the span and reading
     * counts in summarize allow them.
     */
    data class BodyMeasurementTrend(
        val validMeasurements: Int,
        val comparableMeasurements: Int,
        val spanDays: Long,
        val weightChangeKg: Double?,
        val waistChangeCm: Double?,
        val confidence: MeasurementConfidence,
        val explanation: String
    )

    /**
     * Summarizes the measured direction without treating sparse, differently
     * conditioned observations as a pseudo-precise weight history. The engine
     * deliberately does not infer body-composition phase, fat mass, fluid shifts,
     * or causes; it reports comparable measured values and their span.
     */
    object BodyMeasurementEngine {
        /**
         * Below this many days between the first and last comparable readings, summarize reports
         * no change values and the confidence is at most EARLY.
         */
        private const val MIN_TREND_DAYS = 14L
        /**
         * COMPARABLE needs both this span and at least three comparable readings; a 30-day span
         * with only two readings, or three readings over 16 days, stays EARLY.
         */
        private const val COMPARABLE_TREND_DAYS = 21L

        /**
         * A single out-of-range field rejects the whole reading, even when the other field is
         * plausible. For example, weight 25.0 kg with waist 90.0 cm returns false. NaN and
         * infinite values fail isFinite, and a reading dated after asOfDay is always rejected.
         */
        fun isValid(measurement: BodyMeasurement, asOfDay: LocalDate): Boolean {
            if (measurement.day.isAfter(asOfDay)) return false
            val weight = measurement.weightKg
            if (weight != null &&
                (!weight.isFinite() || weight < 30.0 || weight > 300.0)
            ) return false
            val waist = measurement.waistCm
            if (waist != null &&
                (!waist.isFinite() || waist < 40.0 || waist > 220.0)
            ) return false
            // Both values being null leaves nothing to trend, so such a reading is rejected even
            // though it passed the range checks.
            return measurement.weightKg != null || measurement.waistCm != null
        }

        /**
         * Filters, sorts and keeps only comparable readings, then derives the span, the per-metric
         * changes, the confidence and a fixed explanation sentence picked by confidence.
         */
        fun summarize(measurements: List<BodyMeasurement>, asOfDay: LocalDate): BodyMeasurementTrend {
            // sortedBy is stable, so readings on the same day keep their input order, and that
            // order decides which one counts as first or last.
            val valid = measurements
                .filter { isValid(it, asOfDay) }
                .sortedBy { it.day }
            // Non-comparable readings still raise validMeasurements but take no part in the span,
            // the changes or the confidence.
            val comparable = valid.filter { it.comparableConditions }
            val first = comparable.firstOrNull()
            val last = comparable.lastOrNull()
            // The span runs between the first and last comparable readings of any kind, not only
            // weighed ones. With a waist-only reading on day 0 and weights on days 10 and 20, the
            // span is 20 and the weight change covers 10 days.
            val span = if (first == null || last == null) 0L else ChronoUnit.DAYS.between(first.day, last.day)
            val weighed = comparable.filter { it.weightKg != null }
            val measuredWaist = comparable.filter { it.waistCm != null }
            val enoughTime = span >= MIN_TREND_DAYS
            // The !! operators cannot fail because weighed holds only readings with a weight. The
            // change is last minus first, so 82.0 then 80.5 kg gives -1.5; readings in between are
            // ignored.
            val weightChange = if (enoughTime && weighed.size >= 2)
                weighed.last().weightKg!! - weighed.first().weightKg!!
            else null
            // Waist follows the same rule independently, so one change can be present while the
            // other is null.
            val waistChange = if (enoughTime && measuredWaist.size >= 2)
                measuredWaist.last().waistCm!! - measuredWaist.first().waistCm!!
            else null
            // The branches are checked in order. One reading gives SINGLE even with a long span.
            // Three readings over 21 days give COMPARABLE; three over 20 days give EARLY.
            val confidence = when {
                comparable.isEmpty() -> MeasurementConfidence.NONE
                comparable.size == 1 -> MeasurementConfidence.SINGLE
                // This branch and the next both yield EARLY; they differ only in that a span under
                // 14 days always leaves both change values null.
                span < MIN_TREND_DAYS -> MeasurementConfidence.EARLY
                comparable.size < 3 || span < COMPARABLE_TREND_DAYS -> MeasurementConfidence.EARLY
                else -> MeasurementConfidence.COMPARABLE
            }
            val explanation = when (confidence) {
                MeasurementConfidence.NONE -> "No comparable body measurements are available."
                MeasurementConfidence.SINGLE -> "One comparable observation is a baseline, not a trend."
                // With a span of 14 to 20 days, or fewer than three readings, a change can already
                // be computed, so EARLY has two texts chosen by whether any change exists.
                MeasurementConfidence.EARLY ->
                    if (weightChange == null && waistChange == null) {
                        "The observations are too close together to interpret as a body trend."
                    } else {
                        "A measured change is visible, but more comparable check-ins are needed before adapting the plan."
                    }
                MeasurementConfidence.COMPARABLE ->
                    "At least three comparable observations across three or more weeks support a measured trajectory. This does not identify body composition or cause."
            }
            return BodyMeasurementTrend(
                validMeasurements = valid.size,
                comparableMeasurements = comparable.size,
                spanDays = span,
                weightChangeKg = weightChange,
                waistChangeCm = waistChange,
                confidence = confidence,
                explanation = explanation
            )
        }
    }

    /* --------------------------------------------------------------------- */
    /* Check-in cadence.                                                     */
    /* --------------------------------------------------------------------- */

    enum class CheckInCadence { WEEKLY, FOUR_WEEK }

    /**
     * Null answers mean the question was skipped. The engine substitutes neutral values for them,
     * so a missing answer neither adds praise nor raises a concern.
     */
    data class CheckInInput(
        val cadence: CheckInCadence = CheckInCadence.FOUR_WEEK,
        val workoutCompletionPct: Int?,
        val nutritionAdherencePct: Int?,
        val energy0To10: Int?,
        val sleep0To10: Int?,
        val stress0To10: Int?,
        val soreness0To10: Int?,
        val painReported: Boolean,
        val enjoyment0To10: Int?,
        val scheduleChanged: Boolean = false,
        val equipmentChanged: Boolean = false,
        val goalChanged: Boolean = false
    )

    /**
     * confidence is one of "high", "moderate" or "limited", set from how many core answers were
     * given.
     */
    data class CheckInResult(
        val summary: String,
        val confidence: String,
        val working: List<String>,
        val needsAttention: List<String>,
        val recommendedChanges: List<ProgressionDecision>,
        val safetyFlags: List<String>
    )

    /**
     * Everything a coach provider may read. LocalCoachAIProvider uses only progression and
     * currentPlan; the other fields are available to other implementations.
     */
    data class CoachAIInput(
        val profile: Profile,
        val currentPlan: WorkoutPlan?,
        val progression: List<ProgressionDecision>,
        val recentWorkouts: List<CoachWorkoutFact> = emptyList(),
        val nutritionTotals: List<CoachNutritionFact> = emptyList(),
        val adherencePct: Int? = null,
        val recoveryScore: Int? = null,
        val painFlags: List<String> = emptyList(),
        val measurements: List<BodyMeasurement> = emptyList(),
        val photoObservation: PhotoObservation? = null,
        val measuredFacts: Map<String, String> = emptyMap(),
    )

    interface CoachAIProvider {
        /**
         * Suspending, so implementations may do slow work; the local implementation returns at
         * once.
         */
        suspend fun explain(input: CoachAIInput): CoachAIResult
    }

    /**
     * confidence is free text; the local provider sets "limited" or "rule-grounded".
     */
    data class CoachAIResult(
        val headline: String,
        val message: String,
        val focus: String,
        val actions: List<String>,
        val encouragement: String,
        val safetyFlags: List<String>,
        val suggestedChanges: List<ProgressionDecision>,
        val confidence: String,
    )

    /**
     * Target ranges are nullable so a day can be recorded while nutrition targets are unavailable.
     */
    data class CoachNutritionFact(
        val day: LocalDate,
        val caloriesKcal: Double?,
        val proteinG: Double?,
        val calorieTargetRange: IntRange?,
        val proteinTargetRange: IntRange?,
    )

    /**
     * The goal drives the session cap, day titles, plan structure text, the calorie pace
     * multipliers and the protein grams per kilogram.
     */
    enum class Goal {
        BUILD_MUSCLE,
        LOSE_BODY_FAT,
        BODY_RECOMPOSITION,
        IMPROVE_STRENGTH,
        IMPROVE_CARDIO_FITNESS,
        GENERAL_HEALTH_ENERGY,
        RETURN_AFTER_INACTIVITY,
    }

    /**
     * Each level maps to a fixed activity multiplier from 1.25 for MOSTLY_SEATED to 1.65 for
     * VERY_ACTIVE in the nutrition calculator.
     */
    enum class DailyActivity {
        MOSTLY_SEATED,
        LIGHTLY_ACTIVE,
        ACTIVE,
        VERY_ACTIVE,
    }
    /**
     * Adds 0 to 0.12 to the activity multiplier; PHYSICAL and VERY_PHYSICAL also mark a profile as
     * conservative when building a workout plan.
     */
    enum class OccupationLoad { SEDENTARY, MIXED, PHYSICAL, VERY_PHYSICAL }

    /**
     * UNAVAILABLE comes with all ranges null; TREND_CALIBRATED only when an observed maintenance
     * value passes the 21-day and plausibility check.
     */
    enum class NutritionConfidence { UNAVAILABLE, STARTING_ESTIMATE, TREND_CALIBRATED }

    fun interface NutritionTargetCalculator {
        fun calculate(input: NutritionInput): NutritionTargets
    }

    /**
     * Produces wide ranges rather than a single number: a resting estimate scaled by activity,
     * widened by ±8 %, shifted by goal pace and rounded to 50 kcal.
     */
    class ConservativeNutritionTargetCalculator : NutritionTargetCalculator {
        override fun calculate(input: NutritionInput): NutritionTargets {
            // A NaN or infinite weight or height also fails these range checks, so the arithmetic
            // below only ever sees finite, plausible values.
            if (input.ageYears !in 18..100 || input.weightKg !in 30.0..300.0 || input.heightCm !in 120.0..230.0) {
                return NutritionTargets(null, null, null, null, null, NutritionConfidence.UNAVAILABLE, "Complete a valid adult profile before Alvovel estimates nutrition ranges.", listOf("Nutrition targets are unavailable."))
            }
            // Resting energy estimate before the sex-specific offset; an unknown sex spans both offsets
            val base = 10.0 * input.weightKg + 6.25 * input.heightCm - 5.0 * input.ageYears
            // The match is on the lowercased text, so "Male" counts as male. Any other value,
            // including null, takes the female offset as the low end and the male offset as the
            // high end. Example: 80 kg, 180 cm, 30 years gives base 1775, so male 1780, female
            // 1614, unknown 1614 to 1780.
            val (lowBmr, highBmr) = when (input.calculationSex?.lowercase()) {
                "male" -> base + 5.0 to base + 5.0
                "female" -> base - 161.0 to base - 161.0
                else -> base - 161.0 to base + 5.0
            }
            val activityFactor = when (input.activity) {
                DailyActivity.MOSTLY_SEATED -> 1.25
                DailyActivity.LIGHTLY_ACTIVE -> 1.35
                DailyActivity.ACTIVE -> 1.50
                DailyActivity.VERY_ACTIVE -> 1.65
            }
            val occupationBonus = when (input.occupationLoad) {
                OccupationLoad.SEDENTARY -> 0.00
                OccupationLoad.MIXED -> 0.03
                OccupationLoad.PHYSICAL -> 0.08
                OccupationLoad.VERY_PHYSICAL -> 0.12
            }
            // Despite its name this is one multiplier, not a range: ACTIVE plus MIXED gives 1.53.
            val range = activityFactor + occupationBonus
            // Observed maintenance is trusted only after three weeks of plausible data
            val observedMaintenance = input.observedMaintenanceKcal?.takeIf { input.observedDays >= 21 && it in 1000.0..7000.0 }
            // An accepted observed value becomes both ends, so the maintenance range collapses to
            // a single point. Otherwise, for the 80 kg male example with 1.53: low 1780 × 1.53 ×
            // 0.92 ≈ 2505.5 and high 1780 × 1.53 × 1.08 ≈ 2941.3.
            val maintenanceLow = observedMaintenance ?: lowBmr * range * 0.92
            val maintenanceHigh = observedMaintenance ?: highBmr * range * 1.08
            // Pace scales the unrounded maintenance ends. For LOSE_BODY_FAT in the example, 2505.5
            // × 0.85 ≈ 2129.7 and 2941.3 × 0.93 ≈ 2735.4.
            val (paceLow, paceHigh) = when (input.goal) {
                Goal.LOSE_BODY_FAT -> 0.85 to 0.93
                Goal.BUILD_MUSCLE -> 1.02 to 1.08
                Goal.BODY_RECOMPOSITION -> 0.93 to 1.02
                else -> 0.95 to 1.05
            }
            // roundToFifty already clamps to at least 1000; the extra floor raises the low end to
            // 1200. The example's 2129.7 rounds to 2150.
            val calorieLow = roundToFifty(maintenanceLow * paceLow).coerceAtLeast(1200)
            // Keeping the high end at least 100 above the low end means the range is never empty
            // or a single value; the example's 2735.4 rounds to 2750.
            val calorieHigh = roundToFifty(maintenanceHigh * paceHigh).coerceAtLeast(calorieLow + 100)
            // Grams of protein per kilogram of body weight; the three endurance or health goals
            // use the lower band.
            val proteinRange = when (input.goal) {
                Goal.IMPROVE_CARDIO_FITNESS, Goal.GENERAL_HEALTH_ENERGY, Goal.RETURN_AFTER_INACTIVITY -> 1.2 to 1.8
                else -> 1.6 to 2.0
            }
            // 80 kg gives 128 to 160 g at 1.6 to 2.0 g/kg.
            val proteinLow = (input.weightKg * proteinRange.first).roundToInt()
            val proteinHigh = (input.weightKg * proteinRange.second).roundToInt()
            // Grams are calories times the energy share divided by kcal per gram. Carbohydrate
            // takes 35 % of the low calorie end and 55 % of the high end: 2150 × 0.35 / 4 ≈ 188
            // and 2750 × 0.55 / 4 ≈ 378. Fat at 25 % and 35 % over 9 kcal/g gives 60 to 107 g.
            fun macro(calories: Int, fraction: Double, kcalPerGram: Double) = (calories * fraction / kcalPerGram).roundToInt()
            // Positional arguments follow NutritionTargets' order: maintenance, starting calories,
            // protein, carbohydrate, fat, confidence, explanation, flags. The safety flag appears
            // only when the low calorie end is exactly 1200, whether it was raised by the floor or
            // rounded there.
            return NutritionTargets(
                IntRange(roundToFifty(maintenanceLow), roundToFifty(maintenanceHigh)),
                IntRange(calorieLow, calorieHigh),
                IntRange(proteinLow, proteinHigh),
                IntRange(macro(calorieLow, 0.35, 4.0), macro(calorieHigh, 0.55, 4.0)),
                IntRange(macro(calorieLow, 0.25, 9.0), macro(calorieHigh, 0.35, 9.0)),
                if (observedMaintenance != null) NutritionConfidence.TREND_CALIBRATED else NutritionConfidence.STARTING_ESTIMATE,
                if (observedMaintenance != null) "Calibrated from at least 21 days of observed intake and weight trend." else "A broad starting estimate from body profile and activity. It is not a measured metabolic rate.",
                if (calorieLow == 1200) listOf("The estimate reached Alvovel's conservative lower boundary; do not reduce it further without qualified guidance.") else emptyList()
            )
        }
        /**
         * Rounds to the nearest 50, with halves going up (1225 becomes 1250), then clamps to
         * 1000..7500.
         */
        private fun roundToFifty(calories: Double) = ((calories / 50.0).roundToInt() * 50).coerceIn(1000, 7500)
    }

    /**
     * completedSets and prescribedSets are kept separate so a session can be recorded as partly
     * done; durationMinutes may be missing.
     */
    data class CoachWorkoutFact(val day: LocalDate, val workoutId: String, val completedSets: Int, val prescribedSets: Int, val durationMinutes: Int?)
    /**
     * A required answer in OnboardingDraft; Profile falls back to SUPPORTIVE only when built
     * directly without it.
     */
    enum class CoachingStyle { CONCISE, SUPPORTIVE, DIRECT, DETAILED }

    /**
     * NONE and OCCASIONAL make a day conservative in buildDay and rule out the strength-focused
     * 5–8 repetition prescription.
     */
    enum class Consistency {
        NONE,
        OCCASIONAL,
        ONE_TO_TWO_DAYS,
        THREE_PLUS_DAYS,
    }

    /**
     * PlanRevisionEngine acts only on REDUCE_DIFFICULTY, REDUCE_VOLUME and SIMPLIFY_PLAN;
     * PAUSE_AND_SUBSTITUTE blocks any automatic revision, and the rest are always withheld.
     */
    enum class ProgressionAction {
        HOLD,
        INCREASE_DIFFICULTY,
        REDUCE_DIFFICULTY,
        REDUCE_VOLUME,
        PAUSE_AND_SUBSTITUTE,
        SIMPLIFY_PLAN
    }

    interface TransformationCheckInEngine {
        /**
         * Pure mapping from one check-in to a result; no earlier check-ins are consulted.
         */
        fun evaluate(input: CheckInInput): CheckInResult
    }

    /**
     * Builds praise and concern lists from fixed thresholds, proposes adjustments only at a
     * four-week review, and picks one summary by evidence level and cadence.
     */
    class DeterministicCheckInEngine : TransformationCheckInEngine {
        override fun evaluate(input: CheckInInput): CheckInResult {
            // Counts six core answers; nutritionAdherencePct and the boolean flags do not count.
            // Six answers give "high", three to five "moderate", fewer "limited".
            val answeredCore = listOf(input.workoutCompletionPct, input.energy0To10, input.sleep0To10, input.stress0To10, input.soreness0To10, input.enjoyment0To10).count { it != null }
            val positives = buildList {
                // Missing answers default to -1, which can never reach a threshold, so only given
                // answers produce praise.
                if ((input.workoutCompletionPct ?: -1) >= 80) add("The planned workout rhythm is being completed.")
                if ((input.energy0To10 ?: -1) >= 7) add("Reported energy is supporting the current plan.")
                if ((input.enjoyment0To10 ?: -1) >= 7) add("Exercise enjoyment supports repeatability.")
            }
            val concerns = buildList {
                // Missing answers default to the harmless end of each scale (100 %, sleep 10,
                // stress and soreness 0), so silence never produces a concern.
                if ((input.workoutCompletionPct ?: 100) < 60) add("The schedule is not yet repeatable.")
                if ((input.sleep0To10 ?: 10) <= 4) add("Reported sleep is repeatedly low.")
                if ((input.stress0To10 ?: 0) >= 7) add("Reported stress is high.")
                if ((input.soreness0To10 ?: 0) >= 7) add("Reported soreness is high.")
            }
            // Plan adjustments are only proposed at the four-week review, one per action
            val adjustments = if (input.cadence == CheckInCadence.FOUR_WEEK) buildList {
                // Decisions are added in a fixed order, pain first, so callers reading the first
                // item see the pause ahead of the others.
                if (input.painReported) add(ProgressionDecision(ProgressionAction.PAUSE_AND_SUBSTITUTE, "Pain was reported; affected movements must not progress automatically."))
                // A schedule change alone is enough to simplify, even at full completion.
                if ((input.workoutCompletionPct ?: 100) < 60 || input.scheduleChanged) add(ProgressionDecision(ProgressionAction.SIMPLIFY_PLAN, "The completed schedule or availability changed, so the next plan should be shorter or easier to place."))
                // A missing energy answer defaults to 10, so only a given energy of 3 or less, or
                // soreness of 7 or more, proposes less volume.
                if ((input.soreness0To10 ?: 0) >= 7 || (input.energy0To10 ?: 10) <= 3) add(ProgressionDecision(ProgressionAction.REDUCE_VOLUME, "High soreness or low energy supports less volume before more intensity."))
            }.distinctBy { it.action } else emptyList()
            // Limited evidence wins over everything, even when pain was reported. A weekly
            // check-in never proposes changes: stress 8 in a weekly review gives the "recorded"
            // sentence while adjustments stay empty.
            val summary = when {
                answeredCore < 3 -> "The review has limited evidence; Alvovel will preserve the current plan unless a safety flag is present."
                input.cadence == CheckInCadence.WEEKLY && concerns.isEmpty() -> "This week's reported response supports keeping the current plan."
                input.cadence == CheckInCadence.WEEKLY -> "This week's response is recorded. Alvovel will not rewrite the plan from one weekly check-in."
                concerns.isEmpty() -> "The current plan appears repeatable from the information provided."
                else -> "The current plan needs a measured adjustment, not a complete reset."
            }
            // The pain flag is raised whenever pain is reported, at either cadence, even though
            // pain adjustments exist only at the four-week review.
            return CheckInResult(summary, if (answeredCore >= 6) "high" else if (answeredCore >= 3) "moderate" else "limited", positives, concerns, adjustments, if (input.painReported) listOf("Pain is not diagnosed by Alvovel. Stop the painful movement and seek appropriate guidance for severe, persistent, or concerning symptoms.") else emptyList())
        }
    }

    /**
     * DeterministicSafetyScreeningEngine pairs only CLEARED_FOR_CONSERVATIVE_START with
     * unrestrictedPlanAllowed set to true, and plan generation and revision check that flag rather
     * than the disposition.
     */
    enum class SafetyDisposition {
        CLEARED_FOR_CONSERVATIVE_START,
        PROFESSIONAL_GUIDANCE_REQUIRED,
        DO_NOT_START_NOW
    }

    fun interface SafetyScreeningEngine {
        /**
         * A single method, so a lambda can stand in for the engine in callers and tests.
         */
        fun evaluate(screening: SafetyScreening): SafetyDecision
    }

    fun interface ProgressionEngine {
        /**
         * A single method, so a lambda can stand in for the engine in callers and tests.
         */
        fun evaluate(input: ProgressionInput): ProgressionDecision
    }

    /**
     * Checks the most severe answers first and returns the first non-empty tier, so a decision
     * never mixes reasons from two tiers.
     */
    class DeterministicSafetyScreeningEngine : SafetyScreeningEngine {
        override fun evaluate(screening: SafetyScreening): SafetyDecision {
            // These two answers stop everything. Chest discomfort at rest together with a known
            // condition gives DO_NOT_START_NOW listing only the chest reason.
            val doNotStart = buildList {
                if (screening.chestDiscomfortAtRestNow) add("Current chest discomfort was reported.")
                if (screening.currentFeverOrAcuteIllness) add("A current fever or acute illness was reported.")
            }
            if (doNotStart.isNotEmpty()) {
                return SafetyDecision(
                    disposition = SafetyDisposition.DO_NOT_START_NOW,
                    unrestrictedPlanAllowed = false,
                    reasons = doNotStart,
                    message = "Do not start this exercise plan now. Alvovel cannot assess the cause; seek appropriate medical guidance, and use urgent services for severe or worsening symptoms."
                )
            }

            // Any one of these eight answers is enough to require professional guidance; all
            // matching reasons are listed together.
            val professionalGuidance = buildList {
                if (screening.chestDiscomfortWithActivity) add("Chest discomfort with activity was reported.")
                if (screening.unexplainedFaintingOrLossOfBalance) add("Unexplained fainting or loss of balance was reported.")
                if (screening.unusualBreathlessnessAtRestOrLightActivity) add("Unusual breathlessness with little activity was reported.")
                if (screening.knownCardiacPulmonaryMetabolicCondition) add("A relevant diagnosed condition was reported.")
                if (screening.clinicianAdvisedExerciseRestriction) add("A professional exercise restriction was reported.")
                if (screening.recentSurgeryOrAcuteInjury) add("Recent surgery or an acute injury was reported.")
                if (screening.pregnancyNeedsGuidance) add("Pregnancy-specific exercise guidance was requested.")
                if (screening.otherReasonExerciseMayBeUnsafe) add("Another safety concern was reported.")
            }
            if (professionalGuidance.isNotEmpty()) {
                return SafetyDecision(
                    disposition = SafetyDisposition.PROFESSIONAL_GUIDANCE_REQUIRED,
                    unrestrictedPlanAllowed = false,
                    reasons = professionalGuidance,
                    message = "Alvovel will not generate an unrestricted program from these answers. Get guidance from an appropriately qualified professional, then return to update the screening."
                )
            }

            // Reached only when no screening flag is set; completedAt plays no part in the
            // decision.
            return SafetyDecision(
                disposition = SafetyDisposition.CLEARED_FOR_CONSERVATIVE_START,
                unrestrictedPlanAllowed = true,
                reasons = listOf("No screening answer currently requires a professional-guidance gate."),
                message = "You can begin with a conservative starting plan. Stop for pain, faintness, chest discomfort, or unusual breathlessness."
            )
        }
    }

    class DeterministicProgressionEngine : ProgressionEngine {
        /**
         * Checks run in strict priority: pain, technique, soreness or fatigue, adherence, then
         * increase, reduce, and finally HOLD. The first match wins.
         */
        override fun evaluate(input: ProgressionInput): ProgressionDecision {
            // Only the last three sessions count, and the list's last entries are treated as the
            // most recent; pain four sessions back no longer pauses progression.
            val recent = input.recentComparableSessions.takeLast(3)
            if (recent.any { it.painReported }) {
                return ProgressionDecision(
                    ProgressionAction.PAUSE_AND_SUBSTITUTE,
                    "Pain was reported for this movement. Automatic progression is paused; use a comfortable predefined substitution or seek appropriate guidance."
                )
            }
            if (recent.any { it.techniqueConcern }) {
                return ProgressionDecision(
                    ProgressionAction.REDUCE_DIFFICULTY,
                    "Technique concern was reported. Reduce load or variation difficulty before adding work."
                )
            }
            // These flags are checked only after pain and technique, so a technique concern yields
            // REDUCE_DIFFICULTY even when fatigue is also flagged.
            if (input.repeatedExcessiveSoreness || input.repeatedHighFatigue) {
                return ProgressionDecision(
                    ProgressionAction.REDUCE_VOLUME,
                    "Repeated soreness or fatigue supports reducing volume before intensity."
                )
            }
            val adherence = input.adherencePct
            // A missing adherence skips the check. 59 simplifies the plan; 60 passes.
            if (adherence != null && adherence < 60) {
                return ProgressionDecision(
                    ProgressionAction.SIMPLIFY_PLAN,
                    "Fewer than 60% of planned sessions were completed. Shorten or simplify the plan before adding complexity."
                )
            }

            // Only the two most recent of the three sessions decide increase or reduction.
            val lastTwo = recent.takeLast(2)
            // Both sessions must complete every prescribed set, reach the top of the range and
            // leave at least one repetition in reserve. A missing RIR counts as 0, so RIR 2 and 1
            // progress, but a null RIR blocks the increase.
            if (lastTwo.size == 2 && lastTwo.all {
                    it.completedSets >= it.prescribedSets && it.topOfRangeReached && (it.rir ?: 0) >= 1
                }
            ) {
                return ProgressionDecision(
                    ProgressionAction.INCREASE_DIFFICULTY,
                    "The top of the prescribed range was completed with controlled effort in two comparable sessions."
                )
            }
            // Reduction needs both sessions to miss the minimum. One miss and one hit falls
            // through to HOLD.
            if (lastTwo.size == 2 && lastTwo.none { it.minimumTargetReached }) {
                return ProgressionDecision(
                    ProgressionAction.REDUCE_DIFFICULTY,
                    "The minimum target was missed in two comparable sessions. Reduce load, repetitions, or variation difficulty."
                )
            }
            // HOLD is the only decision built here that sets requiresConfirmation explicitly. It
            // covers fewer than two recent sessions and any mixed results.
            return ProgressionDecision(
                ProgressionAction.HOLD,
                "There is not enough repeatable evidence to change this exercise yet.",
                requiresConfirmation = true
            )
        }
    }

    /**
     * Keeps earlier exercise prescriptions where an equipment-only profile change still allows
     * them, and takes the regenerated ones elsewhere.
     */
    object EquipmentPlanRegenerator {
        /**
         * The two counts add up to the number of exercises in the returned plan.
         */
        data class Result(
            val plan: WorkoutPlan,
            val preservedExercises: Int,
            val replacedExercises: Int
        )

        /**
         * The caller supplies a plan already regenerated for updatedProfile; merge only decides,
         * for each slot, whether the earlier exercise can stay.
         */
        fun merge(
            previousProfile: Profile,
            updatedProfile: Profile,
            previousPlan: WorkoutPlan,
            regeneratedPlan: WorkoutPlan
        ): Result {
            // Anything besides revision and equipment differing means the whole plan is taken as regenerated.
            val anchorChanged = previousProfile.copy(
                revision = updatedProfile.revision,
                equipment = updatedProfile.equipment,
                customEquipment = updatedProfile.customEquipment
            ) != updatedProfile
            /**
             * In this case the regenerated plan is returned untouched, with no note added, and
             * every one of its exercises counts as replaced.
             */
            if (anchorChanged) {
                return Result(regeneratedPlan, 0, regeneratedPlan.days.sumOf { it.exercises.size })
            }

            /**
             * The counters are changed inside the map lambdas below; map runs eagerly, so both are
             * final before the note is chosen.
             */
            var preservedCount = 0
            var replacedCount = 0
            /**
             * The earlier day is matched by preferredDay first and by position second. Because
             * null equals null, a regenerated day without a preferred day takes the first earlier
             * day that also has none, not necessarily the one at the same index.
             */
            val updatedDays = regeneratedPlan.days.mapIndexed { index, regeneratedDay ->
                val previousDay = previousPlan.days
                    .firstOrNull { it.preferredDay == regeneratedDay.preferredDay }
                    ?: previousPlan.days.getOrNull(index)
                // Each regenerated slot takes the first earlier exercise of the same pattern that
                // the updated profile still allows; slots are compared by pattern only, not by
                // exercise id.
                regeneratedDay.copy(
                    exercises = regeneratedDay.exercises.map { regeneratedExercise ->
                        val preservedExercise = previousDay?.exercises?.firstOrNull { previousExercise ->
                            previousExercise.definition.pattern == regeneratedExercise.definition.pattern &&
                                isAvailable(previousExercise.definition, updatedProfile)
                        }
                        // The whole earlier PlannedExercise is kept, including its sets, RIR and
                        // texts, not just its exercise definition.
                        if (preservedExercise != null) {
                            preservedCount++
                            preservedExercise
                        } else {
                            replacedCount++
                            regeneratedExercise
                        }
                    }
                )
            }

            /**
             * With no exercises at all both counts are zero, and the first branch still reports
             * that every exercise remained compatible.
             */
            val note = when {
                replacedCount == 0 -> "Equipment changed; every existing exercise remains compatible, so prescriptions were preserved."
                preservedCount == 0 -> "Equipment changed; all affected exercise selections were regenerated."
                else -> "Equipment changed; $preservedCount compatible exercise prescriptions were preserved and $replacedCount affected selections were regenerated."
            }
            /**
             * The note is added to the regenerated plan's warnings; distinct drops it when the
             * same text is already there.
             */
            return Result(
                plan = regeneratedPlan.copy(
                    days = updatedDays,
                    warnings = (regeneratedPlan.warnings + note).distinct()
                ),
                preservedExercises = preservedCount,
                replacedExercises = replacedCount
            )
        }

        /**
         * Same equipment rule as the selector, plus the floor, quiet, disliked and painful-pattern
         * checks. The disliked match here ignores case, unlike select's exact match, and
         * experience and stressed areas are not checked.
         */
        private fun isAvailable(exercise: ExerciseDefinition, profile: Profile): Boolean {
            val equipmentAvailable = exercise.equipment.isEmpty() ||
                Equipment.NONE in exercise.equipment ||
                Equipment.FULL_GYM in profile.equipment ||
                exercise.equipment.any { it in profile.equipment }
            return equipmentAvailable &&
                (!exercise.floorExercise || profile.floorExercisesAllowed) &&
                (!exercise.noisy || !profile.quietRequired) &&
                profile.dislikedExercises.none { it.equals(exercise.name, ignoreCase = true) } &&
                profile.limitations.none { it.currentlyPainful && it.painfulPatterns.contains(exercise.pattern) }
        }
    }

    /**
     * Order matters: select compares ordinals against minimumExperience, so a new level must go at
     * its rank.
     *
     * Experience and recentConsistency are both required and recorded separately, so a RETURNING
     * user can report NONE for recent consistency.
     *
     * Storing these by name keeps saved drafts readable when entries are reordered, but renaming
     * an entry breaks them.
     *
     * Declaration order sets each constant's ordinal and the result of compareTo, so inserting or
     * reordering constants changes any ordering or stored ordinal that relies on it.
     */
    enum class Experience {
        NEW,
        BEGINNER,
        /**
         * Grouped with NEW and BEGINNER as conservative: at most three weekly sessions, two sets
         * per exercise and a target RIR of 3.
         */
        RETURNING,
        INTERMEDIATE,
        EXPERIENCED,
    }

    /**
     * currentlyPainful defaults to true, so a new limitation excludes exercises at once.
     * painfulPatterns excludes by pattern in selection and regeneration; area excludes only
     * exercises that list it in stressedAreas.
     */
    data class Limitation(
        val area: BodyArea,
        val painfulPatterns: Set<MovementPattern> = emptySet(),
        val note: String? = null,
        val currentlyPainful: Boolean = true,
    )

    /**
     * minimumExperience is compared by ordinal against the profile's experience; substitutions are
     * display names meant for people, not lookup keys.
     */
    data class ExerciseDefinition(
        val id: String,
        val name: String,
        val pattern: MovementPattern,
        val targetMuscles: Set<String>,
        val equipment: Set<Equipment>,
        val floorExercise: Boolean = false,
        val noisy: Boolean = false,
        val instructions: String,
        val commonMistakes: List<String>,
        val substitutions: List<String>,
        val minimumExperience: Experience = Experience.NEW,
        val stressedAreas: Set<BodyArea> = emptySet(),
    )

    /**
     * rir is nullable; DeterministicProgressionEngine reads a missing value as 0, which blocks an
     * increase.
     */
    data class ExercisePerformance(
        val exerciseId: String,
        val completedSets: Int,
        val prescribedSets: Int,
        val minimumTargetReached: Boolean,
        val topOfRangeReached: Boolean,
        val rir: Int?,
        val painReported: Boolean,
        val techniqueConcern: Boolean,
    )

    interface ExerciseSelectionEngine {
        /**
         * Null means no catalog entry fits the pattern under the profile's constraints; buildDay
         * then drops that slot.
         */
        fun select(pattern: MovementPattern, profile: Profile): ExerciseDefinition?

        fun substitution(currentExerciseId: String, profile: Profile, painfulArea: BodyArea?): ExerciseDefinition?
    }

    interface HealthDataProvider {
        /**
         * Keys are metric names chosen by the implementation; an empty map means no data.
         */
        suspend fun snapshot(day: LocalDate): Map<String, Double>
    }

    /**
     * observedDays defaults to 0, so an observed maintenance value is ignored unless the caller
     * also supplies at least 21 days.
     */
    data class NutritionInput(
        val ageYears: Int,
        val weightKg: Double,
        val heightCm: Double,
        val calculationSex: String?,
        val activity: DailyActivity,
        val occupationLoad: OccupationLoad,
        val goal: Goal,
        val observedMaintenanceKcal: Double? = null,
        val observedDays: Int = 0
    )

    /**
     * Carried through the draft into the profile; no calculation in this file reads these
     * preferences.
     */
    data class NutritionPreferences(
        val dietaryPattern: String? = null,
        val allergies: Set<String> = emptySet(),
        val restrictions: Set<String> = emptySet(),
        val mealsPerDay: Int? = null,
        val calorieTrackingWanted: Boolean = false
    )

    class NoHealthDataProvider : HealthDataProvider {
        /**
         * Returns an empty map for every day, so callers always get a value.
         */
        override suspend fun snapshot(day: LocalDate) = emptyMap<String, Double>()
    }

    interface PhotoAnalysisProvider {
        /**
         * Takes local photo ids rather than image data.
         */
        suspend fun compare(localPhotoIds: List<String>): PhotoObservation
    }

    class NoPhotoAnalysisProvider : PhotoAnalysisProvider {
        /**
         * Returns the same non-comparable observation with confidence "unavailable" for any input,
         * including an empty list.
         */
        override suspend fun compare(localPhotoIds: List<String>) = PhotoObservation(false, listOf("Photo analysis is not enabled. Photos remain local and are never required for progression."), "unavailable")
    }

    class NoBarcodeFoodProvider : BarcodeFoodProvider {
        /**
         * Every lookup yields null, the same result as an unknown barcode.
         */
        override suspend fun resolve(barcode: String): BarcodeFood? = null
    }

    /**
     * Builds a result from the first progression decision and the plan alone, with no outside
     * call, so the same input always gives the same text.
     */
    class LocalCoachAIProvider : CoachAIProvider {
        override suspend fun explain(input: CoachAIInput): CoachAIResult {
            // Only the first decision shapes the headline, message and actions; all decisions are
            // still passed through as suggestedChanges.
            val decision = input.progression.firstOrNull()
            // REDUCE_VOLUME becomes "Reduce volume" and INCREASE_DIFFICULTY becomes "Increase
            // difficulty"; with no decision the headline is the fixed keep-plan text.
            val headline = decision?.action?.name?.replace('_', ' ')?.lowercase()?.replaceFirstChar { it.uppercase() } ?: "Keep the current plan"
            // Safety flags are copied only when the plan's safety decision does not allow an
            // unrestricted plan; otherwise the list is empty.
            return CoachAIResult(
                headline = headline,
                message = decision?.reason ?: "Alvovel does not have enough repeatable evidence to change your plan.",
                focus = input.currentPlan?.structure ?: "Build a safe starting plan",
                actions = decision?.let { listOf(it.reason) } ?: listOf("Complete the next planned session and record its response."),
                encouragement = "Consistency creates the evidence needed for useful personalization.",
                safetyFlags = input.currentPlan?.safetyDecision?.takeIf { !it.unrestrictedPlanAllowed }?.reasons ?: emptyList(),
                suggestedChanges = input.progression,
                confidence = if (input.progression.isEmpty()) "limited" else "rule-grounded"
            )
        }
    }

    enum class WorkoutTime {
        MORNING,
        MIDDAY,
        EVENING,
        FLEXIBLE
    }

    /**
     * A required answer for completedProfile; the plan and selection engines here do not branch on
     * it.
     */
    enum class TrainingLocation { HOME, GYM, BOTH }

    /**
     * A required answer for completedProfile; the plan engine picks its structure from the goal
     * and session count, not from this style.
     */
    enum class TrainingStyle {
        STRENGTH,
        CIRCUIT,
        CARDIO,
        MIXED
    }

    /**
     * Required in a completed profile; every value in this file is kept in metric units regardless
     * of this choice.
     */
    enum class UnitSystem {
        METRIC,
        IMPERIAL
    }

    /**
     * A required answer in a completed profile; none of the engines here branch on it.
     */
    enum class StressLevel {
        LOW,
        MODERATE,
        HIGH
    }

    /**
     * All five ranges are null together when confidence is UNAVAILABLE, and all are set otherwise.
     */
    data class NutritionTargets(
        val maintenanceRangeKcal: IntRange?, val startingCalorieRangeKcal: IntRange?,
        val proteinRangeG: IntRange?, val carbohydrateGuidanceG: IntRange?, val fatGuidanceG: IntRange?,
        val confidence: NutritionConfidence, val explanation: String, val safetyFlags: List<String>
    )

    /**
     * Every field has a default, so a draft can be built before any answer is given and filled in
     * step by step; null means the question is still unanswered.
     *
     * Every field defaults to null, false or empty so a draft can be saved after any onboarding
     * step; completeness is judged only in completedProfile.
     */
    data class OnboardingDraft(
        val schemaVersion: Int = 1,
        val consentAccepted: Boolean = false,
        val privacyAccepted: Boolean = false,
        val safety: SafetyScreening = SafetyScreening(),
        val primaryGoal: Goal? = null,
        val secondaryGoals: Set<Goal> = emptySet(),
        val ageYears: Int? = null,
        val heightCm: Double? = null,
        val weightKg: Double? = null,
        val calculationSex: String? = null,
        val dailyActivity: DailyActivity? = null,
        val occupationLoad: OccupationLoad? = null,
        val typicalSleepHours: Double? = null,
        val currentStress: StressLevel? = null,
        val experience: Experience? = null,
        val recentConsistency: Consistency? = null,
        val equipment: Set<Equipment> = emptySet(),
        val customEquipment: Set<String> = emptySet(),
        val availableDays: Set<DayOfWeek> = emptySet(),
        val sessionMinutes: Int? = null,
        val preferredTime: WorkoutTime? = null,
        val otherActivities: Set<String> = emptySet(),
        val limitations: List<Limitation> = emptyList(),
        val location: TrainingLocation? = null,
        val style: TrainingStyle? = null,
        val enjoyedExercises: Set<String> = emptySet(),
        val dislikedExercises: Set<String> = emptySet(),
        val quietRequired: Boolean = false,
        val floorExercisesAllowed: Boolean = false,
        val coachingStyle: CoachingStyle? = null,
        val units: UnitSystem? = null,
        val baseline: BaselineAssessment? = null,
        val nutrition: NutritionPreferences = NutritionPreferences(),
        val cloudLearningEnabled: Boolean = false,
    ) {
        // Null until both consents are given and every required answer is present and within range.
        fun completedProfile(): Profile? {
            // Missing consent ends the check before any answer is looked at.
            if (!consentAccepted || !privacyAccepted) return null
            // Each `?: return null` leaves completedProfile immediately, so the first missing or
            // out-of-range answer yields null; age 17 fails the 18..100 check. Sleep must be 3 to
            // 14 hours and sessions 20 to 120 minutes, and floorExercisesAllowed keeps the draft's
            // false default rather than Profile's true. id, revision and schemaVersion take
            // Profile's defaults.
            return Profile(
                primaryGoal = primaryGoal ?: return null,
                secondaryGoals = secondaryGoals,
                ageYears = ageYears?.takeIf { it in 18..100 } ?: return null,
                heightCm = heightCm?.takeIf { it in 120.0..230.0 } ?: return null,
                weightKg = weightKg?.takeIf { it in 30.0..300.0 } ?: return null,
                calculationSex = calculationSex,
                dailyActivity = dailyActivity ?: return null,
                occupationLoad = occupationLoad ?: return null,
                typicalSleepHours = typicalSleepHours?.takeIf { it in 3.0..14.0 } ?: return null,
                currentStress = currentStress ?: return null,
                experience = experience ?: return null,
                recentConsistency = recentConsistency ?: return null,
                equipment = equipment.ifEmpty { setOf(Equipment.NONE) },
                customEquipment = customEquipment,
                availableDays = availableDays.takeIf { it.isNotEmpty() } ?: return null,
                sessionMinutes = sessionMinutes?.takeIf { it in 20..120 } ?: return null,
                preferredTime = preferredTime ?: return null,
                otherActivities = otherActivities,
                limitations = limitations,
                location = location ?: return null,
                style = style ?: return null,
                enjoyedExercises = enjoyedExercises,
                dislikedExercises = dislikedExercises,
                quietRequired = quietRequired,
                floorExercisesAllowed = floorExercisesAllowed,
                coachingStyle = coachingStyle ?: return null,
                units = units ?: return null,
                baseline = baseline,
                nutrition = nutrition,
            )
        }
    }

    /**
     * confidence is free text; the no-op provider returns "unavailable" together with comparable
     * false.
     */
    data class PhotoObservation(
        val comparable: Boolean,
        val neutralObservations: List<String>,
        val confidence: String,
    )

    /**
     * Applies only confirmed reductions to whole-plan structure, sets and RIR; it never increases
     * difficulty and never swaps exercises.
     */
    object PlanRevisionEngine {
        // Applies only confirmed plan-level reductions; all other decisions are handed back for review.
        fun revise(
            current: WorkoutPlan,
            decisions: List<ProgressionDecision>,
        ): PlanRevisionResult {
            // The safety gate comes first, and the caller's decisions are returned as withheld
            // unchanged, without removing duplicates.
            if (!current.safetyDecision.unrestrictedPlanAllowed) {
                return PlanRevisionResult(
                    null,
                    emptyList(),
                    decisions,
                    "The current safety decision does not allow an unrestricted plan revision.",
                )
            }
            // Keeps the first decision for each action, so a later decision with the same action
            // is dropped along with its reason text.
            val unique = decisions.distinctBy { it.action }
            // One pause decision blocks every change, including reductions that would otherwise
            // apply.
            if (unique.any { it.action == ProgressionAction.PAUSE_AND_SUBSTITUTE }) {
                return PlanRevisionResult(
                    revisedPlan = null,
                    applied = emptyList(),
                    withheld = unique,
                    reason =
                        "Pain requires movement-specific review; Alvovel will not rewrite the full plan automatically.",
                )
            }
            // Only decisions flagged requiresConfirmation with one of the three reduction actions
            // are applied here; everything else is passed back in withheld.
            val confirmed = unique.filter {
                it.requiresConfirmation && it.action in setOf(
                    ProgressionAction.REDUCE_DIFFICULTY,
                    ProgressionAction.REDUCE_VOLUME,
                    ProgressionAction.SIMPLIFY_PLAN,
                )
            }
            // With nothing to apply, withheld equals unique.
            if (confirmed.isEmpty()) {
                return PlanRevisionResult(
                    revisedPlan = null,
                    applied = emptyList(),
                    withheld = unique - confirmed.toSet(),
                    reason = "No supported plan-level change is ready for confirmation.",
                )
            }

            // The three reductions are applied in a fixed order and combine. SIMPLIFY_PLAN with
            // REDUCE_VOLUME takes a 45-minute day to 35 and then 30 minutes.
            var days = current.days
            if (confirmed.any { it.action == ProgressionAction.SIMPLIFY_PLAN }) {
                // Drops the last day when there is more than one, and keeps the first min(4, n)
                // exercises of each remaining day. Six exercises become four; two stay two.
                // Minutes drop by 10 but not below 20, so 25 becomes 20.
                days = days.dropLast(if (days.size > 1) 1 else 0).map { day ->
                    day.copy(
                        exercises = day.exercises.take(
                            4.coerceAtMost(day.exercises.size)
                                .coerceAtLeast(3.coerceAtMost(day.exercises.size)),
                        ),
                        estimatedMinutes = (day.estimatedMinutes - 10).coerceAtLeast(20),
                    )
                }
            }
            if (confirmed.any { it.action == ProgressionAction.REDUCE_VOLUME }) {
                days = days.map { day ->
                    day.copy(
                        exercises = day.exercises.map {
                            // Three sets at RIR 2 become two sets at RIR 3. Sets never go below 1
                            // and RIR never above 4.
                            it.copy(sets = (it.sets - 1).coerceAtLeast(1), targetRir = (it.targetRir + 1).coerceAtMost(4))
                        },
                        estimatedMinutes = (day.estimatedMinutes - 5).coerceAtLeast(20),
                    )
                }
            }
            // Only RIR and the difficulty text change; sets and minutes stay. Combined with
            // REDUCE_VOLUME, RIR 2 becomes 4.
            if (confirmed.any { it.action == ProgressionAction.REDUCE_DIFFICULTY }) {
                days = days.map { day ->
                    day.copy(
                        exercises = day.exercises.map {
                            it.copy(
                                targetRir = (it.targetRir + 1).coerceAtMost(4),
                                startingDifficulty = "Use a lighter load, easier variation, or shorter range while keeping comfortable technique.",
                            )
                        },
                    )
                }
            }
            // Reasons of withheld decisions are added to the plan's warnings with duplicates
            // removed; the plan's reason uses the same text as the result's reason.
            val plan = current.copy(
                days = days,
                reason =
                    "Confirmed review adjustment: ${confirmed.joinToString(", ", transform = ProgressionActionText)}.",
                warnings = (current.warnings + (unique - confirmed.toSet()).map { it.reason }).distinct(),
            )
            return PlanRevisionResult(
                revisedPlan = plan,
                applied = confirmed,
                withheld = unique - confirmed.toSet(),
                reason = "Confirmed review adjustment: ${confirmed.joinToString(", ", transform = ProgressionActionText)}.",
            )
        }
    }

    /**
     * revisedPlan is non-null only when at least one decision was applied; withheld explains what
     * still needs attention.
     */
    data class PlanRevisionResult(
        val revisedPlan: WorkoutPlan?,
        val applied: List<ProgressionDecision>,
        val withheld: List<ProgressionDecision>,
        val reason: String,
    )

    /**
     * CORE slots from buildDay have no repetition range and a 30-second duration; other slots have
     * a range and no duration.
     */
    data class PlannedExercise(
        val definition: ExerciseDefinition,
        val sets: Int,
        val repetitionRange: IntRange?,
        val durationSeconds: Int?,
        val restSeconds: Int,
        val targetRir: Int,
        val startingDifficulty: String,
        val progressionCondition: String,
        val regressionCondition: String,
    )

    /**
     * Holds a user's answers as one immutable data class, so changes come from copy() and equality
     * compares every field. calculationSex and baseline are the only nullable fields, and both
     * stay null when no value is given.
     *
     * Every field is fixed at construction; a changed profile is a new instance, and the defaults
     * id "active", schemaVersion 2 and revision 1 apply whenever a caller omits them.
     */
    data class Profile(
        val id: String = "active",
        val schemaVersion: Int = 2,
        val revision: Int = 1,
        val primaryGoal: Goal,
        val secondaryGoals: Set<Goal> = emptySet(),
        val ageYears: Int,
        val heightCm: Double,
        val weightKg: Double,
        val calculationSex: String? = null,
        val dailyActivity: DailyActivity,
        val occupationLoad: OccupationLoad,
        val typicalSleepHours: Double,
        val currentStress: StressLevel,
        val experience: Experience,
        val recentConsistency: Consistency,
        val equipment: Set<Equipment>,
        val customEquipment: Set<String> = emptySet(),
        val availableDays: Set<DayOfWeek>,
        val sessionMinutes: Int,
        val preferredTime: WorkoutTime,
        val otherActivities: Set<String> = emptySet(),
        val limitations: List<Limitation> = emptyList(),
        val location: TrainingLocation,
        val style: TrainingStyle,
        val enjoyedExercises: Set<String> = emptySet(),
        val dislikedExercises: Set<String> = emptySet(),
        val quietRequired: Boolean = false,
        val floorExercisesAllowed: Boolean = true,
        val coachingStyle: CoachingStyle = CoachingStyle.SUPPORTIVE,
        val units: UnitSystem = UnitSystem.METRIC,
        val baseline: BaselineAssessment? = null,
        val nutrition: NutritionPreferences = NutritionPreferences(),
    )

    /**
     * requiresConfirmation defaults to true, and PlanRevisionEngine applies only decisions with it
     * set.
     */
    data class ProgressionDecision(
        val action: ProgressionAction,
        val reason: String,
        val requiresConfirmation: Boolean = true,
    )

    /**
     * recentComparableSessions is expected oldest first, since the engine takes its last entries
     * as the most recent.
     */
    data class ProgressionInput(
        val exerciseId: String,
        val recentComparableSessions: List<ExercisePerformance>,
        val repeatedExcessiveSoreness: Boolean = false,
        val repeatedHighFatigue: Boolean = false,
        val adherencePct: Int? = null,
    )

    /**
     * Picks exercises from the built-in catalog only; both methods read the private catalog list.
     */
    class RuleBasedExerciseSelectionEngine : ExerciseSelectionEngine {

        // Filters by pattern, equipment, experience, floor use, painful patterns, painful areas
        // and exact disliked names, then sorts by baseline priority and by how many listed items
        // the profile owns. The sort is stable, so ties keep catalog order. For SQUAT with only
        // dumbbells and no baseline, goblet_squat wins 1 to 0 on owned items; with a baseline of
        // 10 sit-to-stands, chair_squat wins on priority 4.
        override fun select(pattern: MovementPattern, profile: Profile): ExerciseDefinition? =
            catalog.asSequence()
                .filter { it.pattern == pattern }
                .filter { exercise -> equipmentAvailable(exercise, profile.equipment) }
                .filter { profile.experience.ordinal >= it.minimumExperience.ordinal }
                .filter(FloorExerciseFilter(profile))
                .filter { exercise -> profile.limitations.none { it.currentlyPainful && exercise.pattern in it.painfulPatterns } }
                .filter { exercise -> profile.limitations.none { it.currentlyPainful && it.area in exercise.stressedAreas } }
                .filterNot { it.name in profile.dislikedExercises }
                .sortedWith(
                    compareByDescending<ExerciseDefinition> { baselinePriority(it, profile) }
                        .thenByDescending { exercise -> exercise.equipment.count { it in profile.equipment } },
                )
                .firstOrNull()

        // The current exercise is looked up in the catalog only, so an unknown id gives null.
        override fun substitution(currentExerciseId: String, profile: Profile, painfulArea: BodyArea?): ExerciseDefinition? {
            val current = catalog.firstOrNull { it.id == currentExerciseId } ?: return null
            // Treat the painful area as an active limitation for exercises stressing it and skip the current exercise
            val adjusted = profile.copy(
                limitations = profile.limitations + listOfNotNull(
                    painfulArea?.let { Limitation(it, currentlyPainful = true) },
                ),
                dislikedExercises = profile.dislikedExercises + current.name,
            )
            // The result has the same pattern and may be null. For chair_squat with only NONE
            // equipment, the only other squat needs dumbbells, so no substitute is found.
            return select(current.pattern, adjusted)
        }

        // Any one listed item is enough. db_press lists BENCH, so a profile owning only a bench
        // passes for it.
        private fun equipmentAvailable(exercise: ExerciseDefinition, available: Set<Equipment>): Boolean {
            if (exercise.equipment.isEmpty() || Equipment.NONE in exercise.equipment) return true
            if (Equipment.FULL_GYM in available) return true
            return exercise.equipment.any { it in available }
        }

        // Higher values rank an exercise earlier; no baseline or any reported pain gives no preference
        private fun baselinePriority(exercise: ExerciseDefinition, profile: Profile): Int {
            // A missing baseline gives 0 to every exercise, leaving the owned-equipment count to
            // decide.
            val baseline = profile.baseline ?: return 0
            // Any pain above zero gives 0 to every exercise, so the baseline then has no effect on
            // the choice.
            if ((baseline.pain0To10 ?: 0) > 0) return 0
            // Missing answers default so that easier variations keep a small lead and harder ones
            // get none. Missing sit-to-stands give chair_squat 1 and goblet_squat 0; 12 or more
            // from an intermediate give goblet_squat 4 and chair_squat 1.
            return when (exercise.id) {
                "chair_squat" -> if ((baseline.sitToStandRepetitions ?: Int.MAX_VALUE) < 12) 4 else 1
                "supported_hinge" -> if ((baseline.hingeComfort0To10 ?: 10) < 7) 4 else 1
                "incline_pushup" -> when {
                    // The variation is compared as exact text: "wall" or "incline" gives 4, while
                    // "Wall" falls through to the repetition check.
                    baseline.pushUpVariation in setOf("wall", "incline") -> 4
                    (baseline.pushUpRepetitions ?: Int.MAX_VALUE) < 8 -> 4
                    else -> 1
                }
                "standing_march" -> if ((baseline.coreHoldSeconds ?: Int.MAX_VALUE) < 20) 4 else 0
                "dead_bug" -> if ((baseline.coreHoldSeconds ?: 0) >= 20) 3 else 0
                "goblet_squat" ->
                    if ((baseline.sitToStandRepetitions ?: 0) >= 12 &&
                        profile.experience in setOf(Experience.INTERMEDIATE, Experience.EXPERIENCED)
                    ) 4 else 0
                "db_rdl" ->
                    if ((baseline.hingeComfort0To10 ?: 0) >= 8 &&
                        profile.experience in setOf(Experience.INTERMEDIATE, Experience.EXPERIENCED)
                    ) 4 else 0
                "db_press" ->
                    if (baseline.pushUpVariation == "floor" &&
                        (baseline.pushUpRepetitions ?: 0) >= 8 &&
                        profile.experience in setOf(Experience.INTERMEDIATE, Experience.EXPERIENCED)
                    ) 4 else 0
                else -> 0
            }
        }
    }

    /**
     * reasons always holds at least one entry from the deterministic engine, including the cleared
     * case.
     */
    data class SafetyDecision(
        val disposition: SafetyDisposition,
        val unrestrictedPlanAllowed: Boolean,
        val reasons: List<String>,
        val message: String
    )

    fun interface WorkoutRecommendationEngine {
        /**
         * Null means no plan can be built: the safety gate, an invalid profile, or no day reaching
         * three exercises.
         */
        fun generate(profile: Profile, safety: SafetyDecision): WorkoutPlan?
    }

    /**
     * The selector can be swapped, so plan structure and exercise choice can vary independently.
     */
    class RuleBasedWorkoutRecommendationEngine(
        private val selector: ExerciseSelectionEngine = RuleBasedExerciseSelectionEngine()
    ) : WorkoutRecommendationEngine {
        override fun generate(profile: Profile, safety: SafetyDecision): WorkoutPlan? {
            // A restricted safety decision always yields no plan, whatever the profile holds.
            if (!safety.unrestrictedPlanAllowed) return null
            if (profile.ageYears !in 18..100 || profile.availableDays.isEmpty()) return null
            // Seven available days give five sessions at most.
            val availableSessions = profile.availableDays.size.coerceIn(1, 5)
            // Four available days give three sessions for NEW, BEGINNER or RETURNING and four for
            // more experienced users.
            val weeklySessions = when (profile.experience) {
                Experience.NEW, Experience.BEGINNER, Experience.RETURNING ->
                    availableSessions.coerceAtMost(3)
                Experience.INTERMEDIATE, Experience.EXPERIENCED -> availableSessions
            }
            // Cardio and return goals are held to two sessions whatever the experience.
            val cappedSessions = if (
                profile.primaryGoal == Goal.IMPROVE_CARDIO_FITNESS ||
                profile.primaryGoal == Goal.RETURN_AFTER_INACTIVITY
            ) weeklySessions.coerceAtMost(2) else weeklySessions
            // Adding an index to 'A' yields letters, so two sessions are titled "Re-entry A" and
            // "Re-entry B".
            val dayTitles = when (profile.primaryGoal) {
                Goal.IMPROVE_CARDIO_FITNESS ->
                    List(cappedSessions) { index -> "Strength support ${'A' + index}" }
                Goal.RETURN_AFTER_INACTIVITY ->
                    List(cappedSessions) { index -> "Re-entry ${'A' + index}" }
                else -> when (cappedSessions) {
                    1 -> listOf("Full body")
                    2 -> listOf("Full body A", "Full body B")
                    3 -> listOf("Full body A", "Full body B", "Full body C")
                    4 -> listOf("Upper A", "Lower A", "Upper B", "Lower B")
                    else -> listOf("Upper A", "Lower A", "Full body", "Upper B", "Lower B")
                }
            }
            // Picks which weekdays carry sessions; a title past the end of this list gets no
            // preferred day.
            val orderedDays = profile.availableDays.spacedDays(cappedSessions)
            // When a split day cannot reach three exercises it is retried as a full-body day with
            // the same index. A day failing both is dropped, but ids keep their index, so dropping
            // the second day leaves day_1 and day_3.
            val plannedDays = dayTitles.mapIndexedNotNull { index, title ->
                buildDay(index, title, orderedDays.getOrNull(index), profile)
                    ?: buildDay(index, "Full body ${'A' + index}", orderedDays.getOrNull(index), profile)
            }
            if (plannedDays.isEmpty()) return null
            // Used only to pick reason text; unlike buildDay's rule it does not look at recent
            // consistency.
            val conservative = profile.experience in setOf(
                Experience.NEW, Experience.BEGINNER, Experience.RETURNING
            ) || profile.occupationLoad in setOf(
                OccupationLoad.PHYSICAL, OccupationLoad.VERY_PHYSICAL
            )
            // Warnings explain every way the plan departs from what was asked: dropped days,
            // retitled days, the session cap, excluded patterns and how the baseline was used.
            val notes = buildList {
                if (plannedDays.size < dayTitles.size) {
                    add("Some sessions could not be built from the available equipment and limitations.")
                }
                // Each built day's title is compared with the title at the same position.
                if (plannedDays.zip(dayTitles).any { (day, title) -> day.title != title }) {
                    add("A full-body session replaced an equipment-limited split day.")
                }
                // Example: five available days capped to three gives "capped at 3 training days".
                if (cappedSessions < availableSessions) {
                    add(
                        "The starting schedule is capped at $cappedSessions training days while " +
                            "consistency is established."
                    )
                }
                if (profile.limitations.any { it.currentlyPainful }) {
                    add("Painful movement patterns are excluded; pain is not diagnosed by Alvovel.")
                }
                val baseline = profile.baseline
                val reportedPain = baseline?.pain0To10 ?: 0
                if (reportedPain > 0) {
                    add(
                        "Pain was reported during the optional baseline, so its performance was not " +
                            "used to advance exercise variations. Review the painful area before training."
                    )
                }
                // This and the previous note are mutually exclusive, and neither appears without a
                // baseline.
                if (baseline != null && (baseline.pain0To10 ?: 0) == 0) {
                    add(
                        "A pain-free optional baseline helped choose starting variations; it is not a " +
                            "fitness score."
                    )
                }
                if (profile.primaryGoal == Goal.IMPROVE_CARDIO_FITNESS) {
                    add(
                        "This plan covers strength support only. Aerobic duration, intensity, heart-rate " +
                            "response, and stop conditions remain in Alvovel Effort's live cardiovascular runner."
                    )
                }
                if (profile.primaryGoal == Goal.RETURN_AFTER_INACTIVITY) {
                    add(
                        "The return plan is capped at two conservative sessions until repeated completion " +
                            "and response evidence support progression."
                    )
                }
            }
            // For the split goals, three or fewer sessions get full-body wording and four or five
            // get upper/lower wording.
            return WorkoutPlan(
                structure = when (profile.primaryGoal) {
                    Goal.IMPROVE_CARDIO_FITNESS -> "Strength support for cardio fitness"
                    Goal.RETURN_AFTER_INACTIVITY -> "Conservative return sequence"
                    Goal.IMPROVE_STRENGTH ->
                        if (cappedSessions <= 3) "Full-body strength" else "Upper/lower strength rotation"
                    Goal.BUILD_MUSCLE ->
                        if (cappedSessions <= 3) "Full-body muscle development" else "Upper/lower muscle rotation"
                    Goal.BODY_RECOMPOSITION ->
                        if (cappedSessions <= 3) "Full-body recomposition support" else "Upper/lower recomposition support"
                    Goal.LOSE_BODY_FAT ->
                        if (cappedSessions <= 3) "Full-body strength retention" else "Upper/lower strength retention"
                    Goal.GENERAL_HEALTH_ENERGY ->
                        if (cappedSessions <= 3) "Alternating full body" else "Upper/lower rotation"
                },
                days = plannedDays,
                reason = goalReason(profile.primaryGoal, conservative),
                safetyDecision = safety,
                warnings = notes
            )
        }

        // Spreads the sessions evenly over the week-ordered available days.
        private fun Set<DayOfWeek>.spacedDays(count: Int): List<DayOfWeek> {
            // Orders from Monday (value 1) to Sunday (value 7), whatever the set's iteration
            // order.
            val ordered = sortedBy { it.value }
            // When sessions meet or exceed the available days, every available day is used in week
            // order.
            if (count >= ordered.size) return ordered
            if (count <= 1) return ordered.take(1)
            // The step spreads picks from the first to the last available day. Six days from
            // Monday to Saturday with three sessions give a step of 2.5, and indexes 0, 3 and 5
            // select Monday, Thursday and Saturday.
            val step = ordered.lastIndex.toDouble() / (count - 1)
            return List(count) { position -> ordered[(position * step).roundToInt()] }.distinct()
        }

        /**
         * Only the muscle, strength and general-health goals have a conservative variant.
         */
        private fun goalReason(goal: Goal, conservative: Boolean): String = when (goal) {
            Goal.BUILD_MUSCLE -> if (conservative) {
                "Muscle-building starts with recoverable multi-joint volume while Alvovel learns " +
                    "completion and response."
            } else {
                "Multiple-set resistance work supports the muscle-building goal while progression " +
                    "still requires repeatable session evidence."
            }
            Goal.LOSE_BODY_FAT ->
                "Resistance work supports strength retention during a fat-loss goal; body-fat change " +
                    "is never inferred from a workout receipt."
            Goal.BODY_RECOMPOSITION ->
                "The program pairs repeatable resistance work with measured nutrition and body trends; " +
                    "Alvovel does not infer recomposition from scale weight alone."
            Goal.IMPROVE_STRENGTH -> if (conservative) {
                "Strength starts in a novice-appropriate repetition range before heavier work is considered."
            } else {
                "Lower repetition ranges and longer rests support the strength goal without prescribing " +
                    "an unmeasured load."
            }
            Goal.IMPROVE_CARDIO_FITNESS ->
                "Two strength-support days cover major movement patterns; the measurable aerobic " +
                    "prescription stays in Effort."
            Goal.GENERAL_HEALTH_ENERGY -> if (conservative) {
                "The starting volume is deliberately conservative for experience, recent consistency, or " +
                    "occupational load."
            } else {
                "The split covers major movement patterns across the available week."
            }
            Goal.RETURN_AFTER_INACTIVITY ->
                "A low-volume, two-day ceiling rebuilds training tolerance without treating time away " +
                    "as a performance failure."
        }

        /**
         * Builds one session or returns null; a null makes generate retry with a full-body title
         * or drop the day.
         */
        private fun buildDay(
            index: Int,
            title: String,
            day: DayOfWeek?,
            profile: Profile
        ): WorkoutDay? {
            // Titles are matched by prefix, so "Full body", "Strength support" and "Re-entry" days
            // all use the last, full-body list.
            val patterns = when {
                title.startsWith("Upper") -> listOf(
                    MovementPattern.HORIZONTAL_PUSH,
                    MovementPattern.HORIZONTAL_PULL,
                    MovementPattern.VERTICAL_PUSH,
                    MovementPattern.VERTICAL_PULL,
                    MovementPattern.CORE
                )
                title.startsWith("Lower") -> listOf(
                    MovementPattern.SQUAT,
                    MovementPattern.HINGE,
                    MovementPattern.CARRY,
                    MovementPattern.CORE
                )
                else -> listOf(
                    MovementPattern.SQUAT,
                    MovementPattern.HORIZONTAL_PUSH,
                    MovementPattern.HINGE,
                    MovementPattern.HORIZONTAL_PULL,
                    MovementPattern.CORE
                )
            }
            // A 30-minute session takes the first four patterns, so a full-body day loses CORE; a
            // Lower day has only four patterns anyway.
            val count = when {
                profile.sessionMinutes <= 30 -> 4
                profile.sessionMinutes <= 45 -> 5
                else -> 6
            }
            // Broader than generate's rule: NONE or OCCASIONAL recent consistency also makes the
            // day conservative.
            val conservative = profile.experience in setOf(
                Experience.NEW, Experience.BEGINNER, Experience.RETURNING
            ) || profile.recentConsistency in setOf(
                Consistency.NONE, Consistency.OCCASIONAL
            ) || profile.occupationLoad in setOf(
                OccupationLoad.PHYSICAL, OccupationLoad.VERY_PHYSICAL
            )
            // Patterns the selector cannot fill are skipped, so a day can end with fewer exercises
            // than count.
            val exercises = patterns.take(count).mapNotNull { pattern ->
                val definition = selector.select(pattern, profile) ?: return@mapNotNull null
                val compound = pattern in setOf(
                    MovementPattern.SQUAT,
                    MovementPattern.HINGE,
                    MovementPattern.HORIZONTAL_PUSH,
                    MovementPattern.HORIZONTAL_PULL
                )
                // Needs the strength goal, intermediate or higher experience, regular recent
                // training and a compound pattern; CORE and the vertical patterns never qualify.
                val strengthFocus = profile.primaryGoal == Goal.IMPROVE_STRENGTH &&
                    profile.experience in setOf(Experience.INTERMEDIATE, Experience.EXPERIENCED) &&
                    profile.recentConsistency !in setOf(Consistency.NONE, Consistency.OCCASIONAL) &&
                    compound
                // Three sets only for a non-conservative muscle, recomposition or strength goal;
                // every other case gets two. Rest is 180 s with strength focus, 120 s for compound
                // lifts under muscle or recomposition goals, 105 s for other compounds and 75 s
                // otherwise.
                PlannedExercise(
                    definition = definition,
                    sets = if (conservative || profile.primaryGoal !in setOf(
                            Goal.BUILD_MUSCLE, Goal.BODY_RECOMPOSITION, Goal.IMPROVE_STRENGTH
                        )
                    ) 2 else 3,
                    repetitionRange = when {
                        pattern == MovementPattern.CORE -> null
                        strengthFocus -> 5..8
                        else -> 8..12
                    },
                    durationSeconds = if (pattern == MovementPattern.CORE) 30 else null,
                    restSeconds = when {
                        strengthFocus -> 180
                        compound && profile.primaryGoal in setOf(
                            Goal.BUILD_MUSCLE, Goal.BODY_RECOMPOSITION
                        ) -> 120
                        compound -> 105
                        else -> 75
                    },
                    targetRir = if (conservative) 3 else 2,
                    startingDifficulty = if (conservative) {
                        "Finish each set with about 3 good repetitions available."
                    } else {
                        "Finish each set with about 2 good repetitions available."
                    },
                    progressionCondition =
                        "Reach the top of the range with the target effort and sound technique in two comparable sessions.",
                    regressionCondition =
                        "Reduce load, repetitions, range, or variation after repeated misses, poor technique, excessive soreness, or any pain."
                )
            }
            // Three exercises is the minimum for a session; fewer sends generate to its fallback.
            if (exercises.size < 3) return null
            // Minutes are clamped to 20..90, so a 120-minute preference is estimated at 90.
            return WorkoutDay(
                id = "day_${index + 1}",
                title = title,
                preferredDay = day,
                exercises = exercises,
                estimatedMinutes = profile.sessionMinutes.coerceIn(20, 90)
            )
        }
    }

    /**
     * preferredDay is null when there were fewer spaced weekdays than session titles; the
     * regenerator matches days by this field first.
     */
    data class WorkoutDay(
        val id: String,
        val title: String,
        val preferredDay: DayOfWeek?,
        val exercises: List<PlannedExercise>,
        val estimatedMinutes: Int
    )

    /**
     * warnings defaults to empty; the engines here append notes to it rather than replace it.
     */
    data class WorkoutPlan(
        val structure: String,
        val days: List<WorkoutDay>,
        val reason: String,
        val safetyDecision: SafetyDecision,
        val warnings: List<String> = emptyList()
    )

    /**
     * completedAt defaults to the current date when an instance is created, so two otherwise
     * identical default screenings made on different days are not equal.
     */
    data class SafetyScreening(
        val chestDiscomfortWithActivity: Boolean = false,
        val chestDiscomfortAtRestNow: Boolean = false,
        val unexplainedFaintingOrLossOfBalance: Boolean = false,
        val unusualBreathlessnessAtRestOrLightActivity: Boolean = false,
        val knownCardiacPulmonaryMetabolicCondition: Boolean = false,
        val clinicianAdvisedExerciseRestriction: Boolean = false,
        val recentSurgeryOrAcuteInjury: Boolean = false,
        val currentFeverOrAcuteIllness: Boolean = false,
        val pregnancyNeedsGuidance: Boolean = false,
        val otherReasonExerciseMayBeUnsafe: Boolean = false,
        val completedAt: LocalDate = LocalDate.now()
    )
}
