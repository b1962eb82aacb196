package app.alvovel.cloud

import app.alvovel.data.DailyMetric

/**
 * True only when recovery, strain, sleep score and HRV are finite and sleep minutes and resting HR
 * are positive.
 */
internal fun settledCloudBundleReady(day: DailyMetric?, sleepScore: Double?): Boolean =
    day?.recovery?.takeIf { it.isFinite() } != null &&
        day.strain?.takeIf { it.isFinite() } != null &&
        sleepScore?.takeIf { it.isFinite() } != null &&
        (day.totalSleepMin ?: 0.0) > 0 &&
        day.avgHrv?.takeIf { it.isFinite() } != null &&
        (day.restingHr ?: 0) > 0

internal fun cloudParityRefreshDue(
    parity: AlvovelCloudParity?,
    expectedModelVersion: Int,
    nowMs: Long,
    lastAttemptMs: Long,
): Boolean {
    // Stale when parity is missing or either model version differs from the expected one.
    val stale = parity == null ||
        parity.clientModelVersion != expectedModelVersion ||
        parity.modelVersion != expectedModelVersion
    // Even when stale, retries are spaced at least one minute apart.
    return stale && nowMs - lastAttemptMs >= 60_000L
}

/**
 * Forcing skips only the 15-minute spacing, never the session or same-hash checks.
 */
internal fun shouldAttemptCloudSync(
    hasSession: Boolean,
    sameHash: Boolean,
    nowMs: Long,
    lastAttemptMs: Long,
    force: Boolean,
): Boolean = hasSession && !sameHash && (force || nowMs - lastAttemptMs >= 15L * 60L * 1000L)
