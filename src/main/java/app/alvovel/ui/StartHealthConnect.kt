/*
 * Builds a completion callback. Calling startHealthConnect only captures the scope, context, view
 * model and state holders. Each later call of the returned function with a message launches a
 * coroutine in that scope. That coroutine passes every holder except busy to refreshCounts, then
 * clears busy and shows the message as a long Toast.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.alvovel.ingest.GoogleHealthNativeStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The returned lambda closes over these same MutableState objects, so every call writes through
 * the same holders. Two calls made close together launch two independent coroutines, and nothing
 * here keeps them from overlapping.
 */
internal fun startHealthConnect(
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
    busy: MutableState<Boolean>,
): (String) -> Unit = { msg ->
    scope.launch {
        // The arguments are positional and follow this function's parameter order, with busy left
        // out. Many neighbours share the type MutableState<Int>, so swapping two of them would
        // still compile; keep this list aligned with refreshCounts' parameters.
        refreshCounts(
            vm,
            context,
            hcDays,
            hcVitalDays,
            hcHrvDays,
            hcRhrDays,
            hcRespDays,
            hcSpo2Days,
            hcTempDays,
            hcSleepSessions,
            hcWorkouts,
            samsungVitalDays,
            samsungHrvDays,
            samsungRhrDays,
            samsungRespDays,
            samsungSpo2Days,
            samsungTempDays,
            samsungSleepSessions,
            samsungWorkouts,
            googleHealthHasStoredToken,
            googleHealthHasToken,
            googleHealthBrokerLinked,
            googleHealthVitalDays,
            googleHealthHrvDays,
            googleHealthRhrDays,
            googleHealthRespDays,
            googleHealthSpo2Days,
            googleHealthTempDays,
            googleHealthLatestDay,
            googleHealthLatestSpo2Day,
            googleHealthLatestTempDay,
            googleHealthSleepSessions,
            googleHealthWorkouts,
            googleHealthTodaySpo2,
            googleHealthTodayTemp,
            bodyModelLatestSpo2Day,
            bodyModelLatestTempDay,
            bodyModelTodaySpo2,
            bodyModelTodayTemp,
            googleHealthStatus,
        )
        // busy is cleared only after refreshCounts returns normally. If that call throws, busy
        // stays true and the toast below is skipped.
        busy.value = false
        // Toast.makeText needs a thread with a Looper, so the scope is expected to dispatch on
        // such a thread, such as the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
