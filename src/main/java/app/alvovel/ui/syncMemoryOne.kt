/*
 * Forces a timeline sync while memoryBusy is true, then clears the flag and increments
 * memoryRevision once for each completed call.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.alvovel.cloud.LongitudinalTimelineSync

internal suspend fun syncMemoryOne(context: Context, vm: AppViewModel, memoryBusy: MutableState<Boolean>, memoryRevision: MutableIntState) {
    memoryBusy.value = true
    LongitudinalTimelineSync.syncIfEnabled(context, vm.repo, force = true)
    memoryBusy.value = false
    memoryRevision.intValue += 1
}
