/*
 * Forwards every argument unchanged and in the same order to
 * IntelligenceEngine.analyzeRecentOnCpu, and returns its list of computed results as is.
 */
package app.alvovel.analytics

import app.alvovel.data.WhoopRepository

internal suspend fun analyzeRecentBlock(
    repository: WhoopRepository,
    baseProfile: UserProfile,
    maxDays: Int,
    importedDeviceId: String?,
    maxHROverride: Double?,
    nowSec: Long
): List<IntelligenceEngine.Computed> =
    IntelligenceEngine.analyzeRecentOnCpu(repository, baseProfile, maxDays, importedDeviceId, maxHROverride, nowSec)
