/*
 * Looks up each receipt field under a `recovery_` key prefix in one source-day's metric rows and
 * builds the UI receipt. Required fields use `?: return null` inside the constructor call, so the
 * first missing one ends the function before any receipt exists.
 */
package app.alvovel.ui

import app.alvovel.data.MetricSeriesRow

/**
 * Reads the recovery receipt that the public body model stores as `recovery_*` metric rows for
 * one source and day. Null unless the score, its HRV part and its evidence are all stored; absent
 * penalties read as 0.
 */
internal fun recoveryReceiptFromRows(rows: List<MetricSeriesRow>): RecoveryReceiptUi? {
    // If two rows share a key, associate keeps the later row's value.
    val byKey = rows.associate { it.key to it.value }
    // Every lookup adds the prefix, so v("score") reads the row keyed recovery_score.
    fun v(key: String) = byKey["recovery_$key"]
    // The RHR, respiration and temperature readings stay null when absent. Baseline nights and
    // model version are stored as doubles, and toInt truncates them toward zero, so 14.9 reads as
    // 14.
    return RecoveryReceiptUi(
        score = v("score") ?: return null,
        autonomic = v("autonomic_score") ?: return null,
        hrvValue = v("hrv_value") ?: return null,
        hrvBaseline = v("hrv_baseline") ?: return null,
        hrvDeltaPct = v("hrv_delta_pct") ?: return null,
        hrvScore = v("hrv_score") ?: return null,
        rhrValue = v("rhr_value"),
        rhrBaseline = v("rhr_baseline"),
        rhrDeltaBpm = v("rhr_delta_bpm"),
        rhrScore = v("rhr_score"),
        respirationValue = v("resp_value"),
        respirationBaseline = v("resp_baseline"),
        respirationPenalty = v("resp_penalty") ?: 0.0,
        temperatureDeviation = v("temp_dev_c"),
        temperaturePenalty = v("temp_penalty") ?: 0.0,
        stabilityPenalty = v("stability_penalty") ?: return null,
        evidencePct = v("evidence_pct") ?: return null,
        baselineNights = v("baseline_nights")?.toInt() ?: return null,
        modelVersion = v("model_version")?.toInt() ?: return null,
    )
}
