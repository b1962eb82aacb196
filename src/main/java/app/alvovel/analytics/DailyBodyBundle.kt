package app.alvovel.analytics

import app.alvovel.data.DailyMetric

/** A same-day body bundle: metric, sleep, scores, readiness and prescription. */
data class DailyBodyBundle(
    val day: String,
    val metric: DailyMetric,
    val sleepScore: Double?,
    val sleepSourceId: String?,
    val scores: CanonicalBodyScores,
    val readiness: ReadinessEngine.Readiness,
    val prescription: PrescriptionEngine.Prescription,
    val state: DailyBundleState,
    val modelVersion: Int = 7,
)
