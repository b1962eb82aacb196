/*
 * Deletes all memory through LongitudinalTimelineSync while memoryBusy is set, then increments
 * memoryRevision; the view model is notified only when the returned result reports success.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.alvovel.cloud.LongitudinalTimelineSync

internal suspend fun deleteMemoryAndNotify(context: Context, vm: AppViewModel, memoryBusy: MutableState<Boolean>, memoryRevision: MutableIntState) {
    memoryBusy.value = true
    val result = LongitudinalTimelineSync.deleteAllMemory(context, vm.repo)
    memoryBusy.value = false
    memoryRevision.intValue += 1
    if (result.isSuccess) vm.notifyContextChanged()
}
