/*
 * Callback that asks for exact-alarm access, then rereads the permission check into the shared
 * canSchedule Compose state.
 */
package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableState

internal class SmartAlarmRequestAccess(
    private val context: Context,
    private val vm: AppViewModel,
    private val canSchedule: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        requestExactAlarmAccess(context)
        canSchedule.value = vm.canScheduleExactAlarms()
    }
}
