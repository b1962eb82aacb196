/*
 * Builds the callback that runs once a permission request returns, turning its result message into
 * a refresh of the data sources screen. Every Compose state holder for Health Connect, Samsung,
 * Google Health and body model figures is captured and passed unchanged to refreshCounts, together
 * with the view model and context. The busy flag is not passed there; it is cleared only after
 * that call returns, so the screen stays busy for the whole reload, and the message is shown last.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.alvovel.ingest.GoogleHealthNativeStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Reloads all source counts, clears the busy flag, then shows the given message.
internal fun hcPermissionLauncherCallback(
    scope: CoroutineScope,
    context: Context,
    vm: AppViewModel,
    hcDays: MutableState<Int>,
    hcVitalDays: MutableState<Int>,
    hcHrvDays: MutableState<Int>,
    hcRhrDays: MutableState<Int>,
    hcRespDays: MutableState<Int>,
    hcSpo2Days: MutableState<Int>,
    hcTempDays: MutableState<Int>,
    hcSleepSessions: MutableState<Int>,
    hcWorkouts: MutableState<Int>,
    samsungVitalDays: MutableState<Int>,
    samsungHrvDays: MutableState<Int>,
    samsungRhrDays: MutableState<Int>,
    samsungRespDays: MutableState<Int>,
    samsungSpo2Days: MutableState<Int>,
    samsungTempDays: MutableState<Int>,
    samsungSleepSessions: MutableState<Int>,
    samsungWorkouts: MutableState<Int>,
    googleHealthHasStoredToken: MutableState<Boolean>,
    googleHealthHasToken: MutableState<Boolean>,
    googleHealthBrokerLinked: MutableState<Boolean>,
    googleHealthVitalDays: MutableState<Int>,
    googleHealthHrvDays: MutableState<Int>,
    googleHealthRhrDays: MutableState<Int>,
    googleHealthRespDays: MutableState<Int>,
    googleHealthSpo2Days: MutableState<Int>,
    googleHealthTempDays: MutableState<Int>,
    googleHealthLatestDay: MutableState<String?>,
    googleHealthLatestSpo2Day: MutableState<String?>,
    googleHealthLatestTempDay: MutableState<String?>,
    googleHealthSleepSessions: MutableState<Int>,
    googleHealthWorkouts: MutableState<Int>,
    googleHealthTodaySpo2: MutableState<Double?>,
    googleHealthTodayTemp: MutableState<Double?>,
    bodyModelLatestSpo2Day: MutableState<String?>,
    bodyModelLatestTempDay: MutableState<String?>,
    bodyModelTodaySpo2: MutableState<Double?>,
    bodyModelTodayTemp: MutableState<Double?>,
    googleHealthStatus: MutableState<GoogleHealthNativeStatus?>,
    busy: MutableState<Boolean>
): (String) -> Unit {
    // The returned lambda keeps references to the same state holders and reuses them on every
    // call. Each call launches its own coroutine in the given scope, and nothing here cancels or
    // merges an earlier one still running. The message is used only for the toast at the end.
    return { message ->
        scope.launch {
            // This runs inside the launched coroutine, so if it suspends, the steps below wait
            // until it returns. It takes named arguments, so the many same-typed holders cannot be
            // swapped by position. Any new figure shown on the screen needs a holder both in this
            // function's parameters and in this call.
            refreshCounts(
                vm = vm,
                context = context,
                hcDays = hcDays,
                hcVitalDays = hcVitalDays,
                hcHrvDays = hcHrvDays,
                hcRhrDays = hcRhrDays,
                hcRespDays = hcRespDays,
                hcSpo2Days = hcSpo2Days,
                hcTempDays = hcTempDays,
                hcSleepSessions = hcSleepSessions,
                hcWorkouts = hcWorkouts,
                samsungVitalDays = samsungVitalDays,
                samsungHrvDays = samsungHrvDays,
                samsungRhrDays = samsungRhrDays,
                samsungRespDays = samsungRespDays,
                samsungSpo2Days = samsungSpo2Days,
                samsungTempDays = samsungTempDays,
                samsungSleepSessions = samsungSleepSessions,
                samsungWorkouts = samsungWorkouts,
                googleHealthHasStoredToken = googleHealthHasStoredToken,
                googleHealthHasToken = googleHealthHasToken,
                googleHealthBrokerLinked = googleHealthBrokerLinked,
                googleHealthVitalDays = googleHealthVitalDays,
                googleHealthHrvDays = googleHealthHrvDays,
                googleHealthRhrDays = googleHealthRhrDays,
                googleHealthRespDays = googleHealthRespDays,
                googleHealthSpo2Days = googleHealthSpo2Days,
                googleHealthTempDays = googleHealthTempDays,
                googleHealthLatestDay = googleHealthLatestDay,
                googleHealthLatestSpo2Day = googleHealthLatestSpo2Day,
                googleHealthLatestTempDay = googleHealthLatestTempDay,
                googleHealthSleepSessions = googleHealthSleepSessions,
                googleHealthWorkouts = googleHealthWorkouts,
                googleHealthTodaySpo2 = googleHealthTodaySpo2,
                googleHealthTodayTemp = googleHealthTodayTemp,
                bodyModelLatestSpo2Day = bodyModelLatestSpo2Day,
                bodyModelLatestTempDay = bodyModelLatestTempDay,
                bodyModelTodaySpo2 = bodyModelTodaySpo2,
                bodyModelTodayTemp = bodyModelTodayTemp,
                googleHealthStatus = googleHealthStatus
            )
            // This is reached only after refreshCounts completes, so the busy state covers the
            // reload. If refreshCounts throws, this line and the toast do not run, and busy keeps
            // its earlier value.
            busy.value = false
            // The caller's message is shown as a long toast after the busy flag is cleared, so it
            // appears once the reload has finished.
            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }
    }
}
