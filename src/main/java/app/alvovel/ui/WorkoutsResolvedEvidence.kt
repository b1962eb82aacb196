/*
 * Needs exertionState to already hold a snapshot, since its source id decides which HR window is
 * accepted. Cardio exposure and trajectory come from the same samples and end time.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.analytics.CardioExposure
import app.alvovel.analytics.DailyExertionEvidence
import app.alvovel.data.DailyMetric
import java.time.ZoneId

/** Exertion 스냅샷 소스의 HR window로 cardio exposure + trajectory 계산. 소스 불일치/실패 → null. */
internal suspend fun resolveWorkoutsEvidence(
    vm: AppViewModel,
    fromEpochSec: Long,
    restingHr7d: Double?,
    profileStore: ProfileStore,
    today: DailyMetric,
    zone: ZoneId,
    exertionState: MutableState<DailyExertionEvidence.Snapshot?>,
    nowEpochSec: MutableState<Long>,
): Pair<CardioExposure.State, List<DailyExertionEvidence.TrajectoryPoint>>? = runCatching {
    val winnerId = exertionState.value?.sourceId ?: return@runCatching null
    // Requests the preferred HR window from fromEpochSec up to the current now value.
    val window = vm.repo.preferredHrWindow(fromEpochSec, nowEpochSec.value, 500_000)
    // HR samples from a source other than the exertion winner are not used, and the result is
    // null.
    if (window.sourceId != winnerId) return@runCatching null
    // This single now value is the end time for both calculations below.
    val nowSec = nowEpochSec.value
    // Resting HR may be null. Max HR comes from the profile as a Double.
    val cardio = CardioExposure.evaluate(
        samples = window.samples, sourceId = winnerId,
        fromTs = fromEpochSec, toTs = nowSec,
        restingHr = restingHr7d, maxHr = profileStore.hrMax.toDouble(),
    )
    // The trajectory uses the same samples and max HR, placed on today's day in the given zone.
    val traj = DailyExertionEvidence.trajectory(
        sourceId = winnerId, day = today.day, zone = zone,
        samples = window.samples, maxHrBpm = profileStore.hrMax.toDouble(), nowEpochSec = nowSec,
    )
    cardio to traj
}.getOrNull()
