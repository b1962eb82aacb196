/*
 * Callback for the phone smart-alarm switch that routes the choice through the view model and
 * keeps the shared canSchedule state in step with exact-alarm permission.
 */
package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableState

internal class SmartAlarmPhoneToggle(
    private val vm: AppViewModel,
    private val context: Context,
    private val canSchedule: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        // Enabling without exact-alarm permission asks for access first instead of enabling.
        if (enabled && !vm.canScheduleExactAlarms()) {
            requestExactAlarmAccess(context)
            canSchedule.value = vm.canScheduleExactAlarms()
        } else {
            val applied = vm.setPhoneAlarmEnabled(enabled)
            canSchedule.value = vm.canScheduleExactAlarms()
            // If the view model does not apply the change, ask for exact-alarm access.
            if (!applied) {
                requestExactAlarmAccess(context)
            }
        }
    }
}
