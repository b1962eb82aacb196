/*
 * Tests the TransformationDomain engines together. Safety screening decides whether the workout
 * planner may build a plan. The progression engine turns logged performances into actions, and
 * PlanRevisionEngine applies some of those actions to a plan and withholds others.
 * TransformationStrengthProgress reads logged strength sets against the planned exercises. Every
 * test starts from one completed beginner profile with three available days and home dumbbells and
 * a bench.
 */
package app.alvovel.analytics

import app.alvovel.analytics.TransformationDomain.ExercisePerformance
import app.alvovel.analytics.TransformationDomain.ProgressionAction
import app.alvovel.analytics.TransformationDomain.ProgressionInput
import app.alvovel.analytics.TransformationDomain.SafetyDisposition
import app.alvovel.analytics.TransformationDomain.SafetyScreening
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.StrengthSetRecord
import java.time.DayOfWeek
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TransformationDomainTest {
    /**
     * completedProfile returns null for an incomplete draft, and the !! then fails the whole test
     * class at construction.
     */
    private val profile = TransformationDomain.OnboardingDraft(
        consentAccepted = true, privacyAccepted = true,
        primaryGoal = TransformationDomain.Goal.BUILD_MUSCLE, ageYears = 35, heightCm = 178.0, weightKg = 80.0,
        dailyActivity = TransformationDomain.DailyActivity.LIGHTLY_ACTIVE,
        occupationLoad = TransformationDomain.OccupationLoad.SEDENTARY, typicalSleepHours = 7.5,
        currentStress = TransformationDomain.StressLevel.MODERATE,
        experience = TransformationDomain.Experience.BEGINNER,
        recentConsistency = TransformationDomain.Consistency.ONE_TO_TWO_DAYS,
        equipment = setOf(TransformationDomain.Equipment.ADJUSTABLE_DUMBBELLS, TransformationDomain.Equipment.BENCH),
        availableDays = setOf(DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY), sessionMinutes = 45,
        preferredTime = TransformationDomain.WorkoutTime.EVENING, location = TransformationDomain.TrainingLocation.HOME,
        style = TransformationDomain.TrainingStyle.STRENGTH, coachingStyle = TransformationDomain.CoachingStyle.SUPPORTIVE,
        units = TransformationDomain.UnitSystem.METRIC,
    ).completedProfile()!!

    @Test
    fun safetyScreeningGatesPlanGeneration() {
        val screening = TransformationDomain.DeterministicSafetyScreeningEngine()
        val planner = TransformationDomain.RuleBasedWorkoutRecommendationEngine()

        // A screening with no findings clears the user for a conservative start.
        val cleared = screening.evaluate(SafetyScreening())
        assertEquals(SafetyDisposition.CLEARED_FOR_CONSERVATIVE_START, cleared.disposition)
        val plan = planner.generate(profile, cleared)!!
        // One plan day is built for each of the three available weekdays.
        assertEquals(3, plan.days.size)
        assertTrue(plan.days.all { it.exercises.size >= 3 })
        // The plan keeps the exact safety decision it was built from.
        assertEquals(cleared, plan.safetyDecision)
        // Floor work stays out of the plan of someone who did not allow it, even with a mat.
        val onMat = planner.generate(profile.copy(equipment = setOf(TransformationDomain.Equipment.MAT)), cleared)!!
        assertTrue(onMat.days.flatMap { it.exercises }.none { it.definition.floorExercise })

        // Acute findings win over guidance items and no plan is built.
        val blocked = screening.evaluate(SafetyScreening(chestDiscomfortAtRestNow = true, chestDiscomfortWithActivity = true))
        assertEquals(SafetyDisposition.DO_NOT_START_NOW, blocked.disposition)
        assertFalse(blocked.unrestrictedPlanAllowed)
        assertEquals(listOf("Current chest discomfort was reported."), blocked.reasons)
        // The planner returns null instead of a plan when the disposition is DO_NOT_START_NOW.
        assertNull(planner.generate(profile, blocked))
    }

    @Test
    fun progressionDecisionsReviseOnlyConfirmedReductions() {
        val engine = TransformationDomain.DeterministicProgressionEngine()
        val top = ExercisePerformance("squat", 3, 3, true, true, 2, false, false)
        // Two matching performances lead to an increase; the same input with repeated excessive
        // soreness leads to a volume reduction instead.
        val increase = engine.evaluate(ProgressionInput("squat", listOf(top, top)))
        assertEquals(ProgressionAction.INCREASE_DIFFICULTY, increase.action)
        val reduce = engine.evaluate(ProgressionInput("squat", listOf(top, top), repeatedExcessiveSoreness = true))
        assertEquals(ProgressionAction.REDUCE_VOLUME, reduce.action)

        val plan = TransformationDomain.RuleBasedWorkoutRecommendationEngine()
            .generate(profile, TransformationDomain.DeterministicSafetyScreeningEngine().evaluate(SafetyScreening()))!!
        // Of the two decisions, only the reduction is applied; the increase is withheld.
        val result = TransformationDomain.PlanRevisionEngine.revise(plan, listOf(reduce, increase))
        assertEquals(listOf(reduce), result.applied)
        assertEquals(listOf(increase), result.withheld)
        val before = plan.days.first().exercises.first()
        val after = result.revisedPlan!!.days.first().exercises.first()
        // A reduction drops one set, to no fewer than 1, and adds one to target RIR, to no more
        // than 4, so 3 sets at RIR 2 become 2 sets at RIR 3.
        assertEquals((before.sets - 1).coerceAtLeast(1), after.sets)
        assertEquals((before.targetRir + 1).coerceAtMost(4), after.targetRir)
        // The withheld decision's reason is carried into the revised plan's warnings.
        assertTrue(increase.reason in result.revisedPlan!!.warnings)
    }

    @Test
    fun strengthProgressReadsTheLoggedSessionsOfEachPlannedExercise() {
        val plan = TransformationDomain.RuleBasedWorkoutRecommendationEngine()
            .generate(profile, TransformationDomain.DeterministicSafetyScreeningEngine().evaluate(SafetyScreening()))!!
        // The first planned exercise that has a repetition range is used, so a session can log the
        // top of that range.
        val exercise = plan.days.flatMap { it.exercises }.first { it.repetitionRange != null }
        // A session logs one working set per planned set, at the top of the range and at the
        // target RIR.
        fun session(start: Long, kg: Double) = (1..exercise.sets).map {
            StrengthSetRecord("lifting", start, 0, it, exercise.definition.name, "any", "working", kg, exercise.repetitionRange!!.last, rir = exercise.targetRir)
        }
        // The second session lifts 42.5 kg against 40 kg in the first, with the same reps.
        val records = session(100L, 40.0) + session(200L, 42.5)
        // Both session start times are passed in, so both sessions count as comparable.
        fun read(pain: List<LifestyleEvent>) = TransformationStrengthProgress.evaluate(plan, records, pain, setOf(100L, 200L))
            .first { it.exerciseId == exercise.definition.id }
        val top = read(emptyList())
        assertEquals(2, top.comparableSessions)
        assertEquals(ProgressionAction.INCREASE_DIFFICULTY, top.decision.action)
        assertTrue(top.currentPlanLoadBest)
        // A pain report for the exercise pauses it, whatever the sessions show.
        val pain = LifestyleEvent(type = LifestyleEventType.PAIN, occurredAtEpochSec = 300L, attributes = mapOf("exercise" to exercise.definition.name))
        assertEquals(ProgressionAction.PAUSE_AND_SUBSTITUTE, read(listOf(pain)).decision.action)
    }
}
