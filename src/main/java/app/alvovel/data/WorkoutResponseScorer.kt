/*
 * Turns a post-workout assessment and its duration into a WorkoutResponseRead, with no state kept
 * between calls. The inputs are clamped first: RPE to 1–10, and fatigue and quality to 0–100. A
 * load figure is then computed, and one level is picked by a fixed priority order. That level
 * selects fixed title and body text. Technique concern also changes the wording within LARGE.
 */
package app.alvovel.data

import kotlin.math.roundToInt

/**
 * Monitoring vocabulary for a just-finished session. This makes no readiness prediction;
 * it restates reported exposure and leaves body-signal interpretation to later evaluation.
 */
object WorkoutResponseScorer {
    fun evaluate(
        assessment: PostWorkoutAssessment,
        durationMinutes: Double,
    ): WorkoutResponseRead {
        val rpe = assessment.rpe.coerceIn(1, 10)
        // Load is minutes times clamped RPE. A NaN, infinite or negative duration counts as 0. For
        // example, 45 minutes at RPE 7 gives 315.
        val load = ((durationMinutes.takeIf { it.isFinite() }?.coerceAtLeast(0.0) ?: 0.0) * rpe)
            .roundToInt()
            .coerceAtLeast(0)
        val fatigue = assessment.muscularFatiguePct.coerceIn(0.0, 100.0)
        val quality = assessment.sessionQualityPct.coerceIn(0.0, 100.0)
        // Quality is a three-state value: 70 or above is true, 40 or below is false, and anything
        // between is null. For example, 55 gives null.
        val qualityGood = when {
            quality >= 70.0 -> true
            quality <= 40.0 -> false
            else -> null
        }
        // Branch order matters. Pain outranks everything, and technique concern outranks the
        // numeric thresholds. So RPE 3 with fatigue 20 is LARGE rather than LIGHT when technique
        // concern is set.
        val level = when {
            assessment.painDuringOrAfter -> WorkoutResponseRead.Level.CAUTION
            assessment.techniqueConcern -> WorkoutResponseRead.Level.LARGE
            rpe >= 9 || fatigue >= 80.0 || quality <= 30.0 ->
                WorkoutResponseRead.Level.LARGE
            rpe <= 4 && fatigue <= 45.0 -> WorkoutResponseRead.Level.LIGHT
            else -> WorkoutResponseRead.Level.EXPECTED
        }
        // LARGE is reached both from technique concern and from the thresholds. The text therefore
        // re-checks techniqueConcern to tell the two apart.
        val title = when (level) {
            WorkoutResponseRead.Level.CAUTION -> "Pain needs context"
            WorkoutResponseRead.Level.LARGE ->
                if (assessment.techniqueConcern) "Technique needs review" else "Large reported response"
            WorkoutResponseRead.Level.LIGHT -> "Light reported response"
            WorkoutResponseRead.Level.EXPECTED -> "Work landed as expected"
        }
        val body = when (level) {
            WorkoutResponseRead.Level.CAUTION ->
                "Pain was reported during or after this session. Alvovel will flag it for tomorrow, but cannot identify an injury."
            WorkoutResponseRead.Level.LARGE ->
                if (assessment.techniqueConcern) {
                    "Technique broke down during this session. Keep the next exposure controlled and review load, reps, or exercise setup."
                } else {
                    "This felt demanding. Tomorrow's check-in and measured body signals should decide whether that demand was absorbed well."
                }
            WorkoutResponseRead.Level.LIGHT ->
                "This felt controlled. That is useful evidence for an easy day, recovery session, or current fitness calibration."
            WorkoutResponseRead.Level.EXPECTED ->
                "The reported demand was moderate. Alvovel will compare it with your next sleep and morning response before learning from it."
        }
        return WorkoutResponseRead(level, title, body, load, qualityGood)
    }
}
