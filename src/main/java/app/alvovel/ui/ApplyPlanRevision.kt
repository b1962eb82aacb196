/*
 * Activates the revised workout plan from a four-week review and then brings the stored and
 * on-screen state up to date. It writes a plan-change lifestyle event that links the old and new
 * plan versions, updates the saved training-day count, optionally syncs the timeline to the cloud,
 * and bumps the revision counter so observers refresh. Activation has to run before the event is
 * built, because the event records the version that activation returns.
 */
package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.alvovel.analytics.TransformationDomain
import app.alvovel.cloud.LongitudinalTimelineSync
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.TransformationRepository

internal suspend fun applyPlanRevision(
    repository: TransformationRepository,
    revised: TransformationDomain.WorkoutPlan,
    preview: TransformationDomain.PlanRevisionResult,
    vm: AppViewModel,
    snapshot: TransformationCheckInSnapshot,
    activeConfig: TransformationStore.Config?,
    context: Context,
    activePlan: MutableState<TransformationRepository.StoredPlan?>,
    store: TransformationStore,
    activeConfigState: MutableState<TransformationStore.Config?>,
    lastAppliedReviewEpochSec: MutableState<Long?>,
    planRevision: MutableIntState
) {
    // If there is no profile or no active plan, the function returns before anything is activated
    // or saved.
    val profile = repository.profile() ?: return
    val current = activePlan.value ?: return
    // This is read before activatePlan runs, so the event can record the version the change
    // started from.
    val previousVersion = current.row.version
    val activated = repository.activatePlan(profile.profile, revised, preview.reason)
    val changeTime = System.currentTimeMillis() / 1000
    LifestyleEventStore(vm.repo).save(
        LifestyleEvent(
            id = "transformation-review-plan:${snapshot.id}",
            type = LifestyleEventType.PLAN_CHANGE,
            occurredAtEpochSec = changeTime,
            label = "confirmed review adjustment",
            source = "transformation-four-week-review",
            sourceRecordId = snapshot.id,
            evidenceKind = "derived",
            attributes = mapOf(
                "reviewOccurredAtEpochSec" to snapshot.occurredAtEpochSec.toString(),
                "fromPlanVersion" to previousVersion.toString(),
                "toPlanVersion" to activated.row.version.toString(),
                "appliedActions" to preview.applied.joinToString(",") { it.action.name }
            )
        )
    )
    activeConfig?.let {
        val updatedConfig = it.copy(
            trainingDaysPerWeek = revised.days.size.coerceIn(1, 7)
        )
        store.save(updatedConfig)
        activeConfigState.value = updatedConfig
    }
    // A null config counts as disabled here, so no sync runs.
    if (activeConfig?.cloudLearningEnabled == true) {
        LongitudinalTimelineSync.syncIfEnabled(context, vm.repo, true)
    }
    lastAppliedReviewEpochSec.value = snapshot.occurredAtEpochSec
    // Incrementing the counter lets state readers see that the plan was revised.
    planRevision.value += 1
    vm.notifyContextChanged()
}
