/*
 * Holds one day's results: the daily metric record, detected sleep sessions, workouts, optional
 * charge, effort and rest scores, nightly skin temperature, and a confidence for each score.
 */
package app.alvovel.analytics

import app.alvovel.data.DailyMetric

/**
 * Callers may pass only the metric, sleep sessions, workouts, recovery and strain; rest and skin
 * temperature then stay null and every confidence is CALIBRATING.
 */
data class DayResult(
    val daily: DailyMetric,
    val sleepSessions: List<DetectedSleep>,
    val workouts: List<ExerciseSession>,
    val recovery: Double?,   // charge
    val strain: Double?,     // effort
    val rest: Double? = null, // rest score
    val nightlySkinTempC: Double? = null, // this night's skin temperature (C)
    val chargeConfidence: ScoreConfidence = ScoreConfidence.CALIBRATING,
    val effortConfidence: ScoreConfidence = ScoreConfidence.CALIBRATING,
    val restConfidence: ScoreConfidence = ScoreConfidence.CALIBRATING
)
