package app.alvovel.analytics

import java.time.LocalDate
import kotlin.math.roundToInt

class TransformationDomain {
    enum class Goal { BUILD_MUSCLE, LOSE_BODY_FAT, BODY_RECOMPOSITION, IMPROVE_STRENGTH, IMPROVE_CARDIO_FITNESS, GENERAL_HEALTH_ENERGY, RETURN_AFTER_INACTIVITY }
    enum class DailyActivity { MOSTLY_SEATED, LIGHTLY_ACTIVE, ACTIVE, VERY_ACTIVE }
    enum class OccupationLoad { SEDENTARY, MIXED, PHYSICAL, VERY_PHYSICAL }
    enum class NutritionConfidence { UNAVAILABLE, STARTING_ESTIMATE, TREND_CALIBRATED }

    interface NutritionTargetCalculator { fun calculate(input: NutritionInput): NutritionTargets }

    class ConservativeNutritionTargetCalculator : NutritionTargetCalculator {
        override fun calculate(input: NutritionInput): NutritionTargets {
            // Outside these adult ranges no targets are produced, only the unavailable result with
            // null ranges.
            if (input.ageYears !in 18..100 || input.weightKg !in 30.0..300.0 || input.heightCm !in 120.0..230.0) {
                return NutritionTargets(null, null, null, null, null, NutritionConfidence.UNAVAILABLE, "Complete a valid adult profile before Alvovel estimates nutrition ranges.", listOf("Nutrition targets are unavailable."))
            }
            // Resting energy estimate before the sex-specific offset; an unknown sex spans both offsets
            val base = 10.0 * input.weightKg + 6.25 * input.heightCm - 5.0 * input.ageYears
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
            // The occupation bonus is added to the activity factor, not multiplied; e.g. ACTIVE
            // plus PHYSICAL gives 1.58.
            val range = activityFactor + occupationBonus
            // Observed maintenance is trusted only after three weeks of plausible data
            val observedMaintenance = input.observedMaintenanceKcal?.takeIf { input.observedDays >= 21 && it in 1000.0..7000.0 }
            // Without trusted observed data, the low bound takes 92% of the lower BMR times the
            // activity factor; e.g. base 1575 for a female gives 1414 * 1.28 * 0.92 ≈ 1665.
            val maintenanceLow = observedMaintenance ?: lowBmr * range * 0.92
            // When observed maintenance is present, both bounds equal it, so the maintenance range
            // is a single value.
            val maintenanceHigh = observedMaintenance ?: highBmr * range * 1.08
            val (paceLow, paceHigh) = when (input.goal) {
                Goal.LOSE_BODY_FAT -> 0.85 to 0.93
                Goal.BUILD_MUSCLE -> 1.02 to 1.08
                Goal.BODY_RECOMPOSITION -> 0.93 to 1.02
                else -> 0.95 to 1.05
            }
            // Floor of 1200 kcal applies after rounding; the warning below fires only when the low
            // target lands exactly on this floor.
            val calorieLow = roundToFifty(maintenanceLow * paceLow).coerceAtLeast(1200)
            // The high target is kept at least 100 kcal above the low one, so the calorie range
            // never collapses or inverts.
            val calorieHigh = roundToFifty(maintenanceHigh * paceHigh).coerceAtLeast(calorieLow + 100)
            val proteinRange = when (input.goal) {
                Goal.IMPROVE_CARDIO_FITNESS, Goal.GENERAL_HEALTH_ENERGY, Goal.RETURN_AFTER_INACTIVITY -> 1.2 to 1.8
                else -> 1.6 to 2.0
            }
            // Protein scales with body weight only; e.g. 80 kg at 1.6..2.0 g/kg gives 128..160 g.
            val proteinLow = (input.weightKg * proteinRange.first).roundToInt()
            val proteinHigh = (input.weightKg * proteinRange.second).roundToInt()
            fun macro(calories: Int, fraction: Double, kcalPerGram: Double) = (calories * fraction / kcalPerGram).roundToInt()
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
         * Rounds to the nearest 50 and clamps to 1000..7500, e.g. 2237.4 becomes 2250.
         */
        private fun roundToFifty(calories: Double) = ((calories / 50.0).roundToInt() * 50).coerceIn(1000, 7500)
    }

    data class CoachWorkoutFact(val day: LocalDate, val workoutId: String, val completedSets: Int, val prescribedSets: Int, val durationMinutes: Int?)
    enum class CoachingStyle { CONCISE, SUPPORTIVE, DIRECT, DETAILED }
    enum class Consistency { NONE, OCCASIONAL, ONE_TO_TWO_DAYS, THREE_PLUS_DAYS }

    enum class CheckInCadence { WEEKLY, FOUR_WEEK }
    enum class ProgressionAction { HOLD, INCREASE_DIFFICULTY, REDUCE_DIFFICULTY, REDUCE_VOLUME, PAUSE_AND_SUBSTITUTE, SIMPLIFY_PLAN }
    interface TransformationCheckInEngine { fun evaluate(input: CheckInInput): CheckInResult }

    class DeterministicCheckInEngine : TransformationCheckInEngine {
        override fun evaluate(input: CheckInInput): CheckInResult {
            // Counts how many of the six core answers were given; this drives both the summary
            // wording and the evidence level.
            val answeredCore = listOf(input.workoutCompletionPct, input.energy0To10, input.sleep0To10, input.stress0To10, input.soreness0To10, input.enjoyment0To10).count { it != null }
            val positives = buildList {
                // Missing answers default to values that never count as a positive.
                if ((input.workoutCompletionPct ?: -1) >= 80) add("The planned workout rhythm is being completed.")
                if ((input.energy0To10 ?: -1) >= 7) add("Reported energy is supporting the current plan.")
                if ((input.enjoyment0To10 ?: -1) >= 7) add("Exercise enjoyment supports repeatability.")
            }
            val concerns = buildList {
                // Missing answers default to values that never raise a concern.
                if ((input.workoutCompletionPct ?: 100) < 60) add("The schedule is not yet repeatable.")
                if ((input.sleep0To10 ?: 10) <= 4) add("Reported sleep is repeatedly low.")
                if ((input.stress0To10 ?: 0) >= 7) add("Reported stress is high.")
                if ((input.soreness0To10 ?: 0) >= 7) add("Reported soreness is high.")
            }
            // Plan adjustments are only proposed at the four-week review, one per action
            val adjustments = if (input.cadence == CheckInCadence.FOUR_WEEK) buildList {
                if (input.painReported) add(ProgressionDecision(ProgressionAction.PAUSE_AND_SUBSTITUTE, "Pain was reported; affected movements must not progress automatically."))
                // Missing completion is treated as 100%, so simplification then depends only on a
                // schedule change.
                if ((input.workoutCompletionPct ?: 100) < 60 || input.scheduleChanged) add(ProgressionDecision(ProgressionAction.SIMPLIFY_PLAN, "The completed schedule or availability changed, so the next plan should be shorter or easier to place."))
                // Missing energy defaults to 10 so it cannot trigger a volume reduction on its
                // own.
                if ((input.soreness0To10 ?: 0) >= 7 || (input.energy0To10 ?: 10) <= 3) add(ProgressionDecision(ProgressionAction.REDUCE_VOLUME, "High soreness or low energy supports less volume before more intensity."))
            }.distinctBy { it.action } else emptyList()
            val summary = when {
                // Limited evidence takes priority over any cadence-specific summary.
                answeredCore < 3 -> "The review has limited evidence; Alvovel will preserve the current plan unless a safety flag is present."
                input.cadence == CheckInCadence.WEEKLY && concerns.isEmpty() -> "This week's reported response supports keeping the current plan."
                input.cadence == CheckInCadence.WEEKLY -> "This week's response is recorded. Alvovel will not rewrite the plan from one weekly check-in."
                concerns.isEmpty() -> "The current plan appears repeatable from the information provided."
                else -> "The current plan needs a measured adjustment, not a complete reset."
            }
            // Evidence level is high at all six answers, moderate at three to five, limited below
            // three.
            return CheckInResult(summary, if (answeredCore >= 6) "high" else if (answeredCore >= 3) "moderate" else "limited", positives, concerns, adjustments, if (input.painReported) listOf("Pain is not diagnosed by Alvovel. Stop the painful movement and seek appropriate guidance for severe, persistent, or concerning symptoms.") else emptyList())
        }
    }

}
