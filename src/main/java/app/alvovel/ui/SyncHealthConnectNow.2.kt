/*
 * Passes the caller's count, token, status and latest-value states to refreshCounts, then clears
 * the busy and syncing flags and shows the message as a long toast. It is a suspend function, so
 * it must be called from a coroutine, and the flags are reset only after refreshCounts returns.
 * The states are forwarded by position, so adding one means changing this signature and the call
 * together.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import app.alvovel.ingest.GoogleHealthNativeStatus

/**
 * Parameters are grouped as Health Connect, Samsung, Google Health, then body model and status;
 * message, busy and healthConnectSyncing are the only parameters not forwarded.
 */
internal suspend fun syncHealthConnectNow(
    context: Context,
    message: String,
    model: AppViewModel,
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
    healthConnectSyncing: MutableState<Boolean>,
) {
    // Here model comes before context, the reverse of this function's parameters; the rest keep
    // their order, and swapping two MutableState<Int> arguments would still compile.
    refreshCounts(
        model,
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
    // If refreshCounts throws, these lines are skipped and both flags stay set.
    busy.value = false
    healthConnectSyncing.value = false
    // Shown last, after both flags are reset.
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
