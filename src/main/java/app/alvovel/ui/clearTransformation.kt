/*
 * Wipes all transformation data and resets the screen state that points at it.
 * Transformation-sourced timeline events are deleted first. When the passed config enables cloud
 * learning, a forced sync runs next. Then the repository, photos, any plan-linked strength draft
 * and the store are cleared. memoryBusy stays true across every suspending step.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.alvovel.cloud.LongitudinalTimelineSync
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.TransformationRepository

internal suspend fun clearTransformation(
    vm: AppViewModel,
    activeConfig: TransformationStore.Config,
    context: Context,
    transformationRepository: TransformationRepository,
    store: TransformationStore,
    memoryBusy: MutableState<Boolean>,
    transformationTimeline: MutableState<List<LifestyleEvent>>,
    config: MutableState<TransformationStore.Config?>,
    domainPlan: MutableState<TransformationRepository.StoredPlan?>,
    showMemory: MutableState<Boolean>,
    revision: MutableIntState,
) {
    memoryBusy.value = true
    val lifestyle = LifestyleEventStore(vm.repo)
    // Only events created by the transformation feature are removed.
    transformationTimeline.value
        .filter { it.source.startsWith("transformation") }
        .forEach { lifestyle.delete(it) }
    if (activeConfig.cloudLearningEnabled) {
        LongitudinalTimelineSync.syncIfEnabled(context, vm.repo, force = true)
    }
    transformationRepository.deleteAll()
    TransformationPhotoStore(context).deleteAll()
    // A strength draft is cleared only when it is linked to a plan.
    StrengthDraftStore(context).load()?.planLink?.let { StrengthDraftStore(context).clear() }
    // The nullable states are reset only after all storage is cleared.
    store.clear()
    config.value = null
    domainPlan.value = null
    showMemory.value = false
    memoryBusy.value = false
    // Incrementing revision and notifying the view model come last, so both happen after every
    // piece of state has been reset.
    revision.intValue += 1
    vm.notifyContextChanged()
}
