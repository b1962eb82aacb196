/*
 * Ends a sync run on the UI side by handing the screen's Compose state holders for Health Connect,
 * Samsung, Google Health and the body model to refreshCounts so they can be updated. Only after
 * that call returns does it reset the three per-source syncing flags and the shared busy flag,
 * then show the caller's message. The caller owns all of this state, and this function only reads
 * or writes it through the passed holders.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import app.alvovel.ingest.GoogleHealthNativeStatus

// Refreshes every source's counts, clears the syncing flags and shows the result message.
internal suspend fun syncBestAvailableSource(
    context: Context,
    message: String,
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
    googleHealthSyncing: MutableState<Boolean>,
    samsungHealthSyncing: MutableState<Boolean>,
    healthConnectSyncing: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    // Each holder is passed by name, so every argument here has to line up with the refreshCounts
    // parameter of the same name. The syncing and busy flags are not passed, so they stay set
    // while the refresh runs. If this call throws, the lines below are skipped, which leaves every
    // flag true and shows no message.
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
        googleHealthStatus = googleHealthStatus,
    )
    // Flags are cleared only after refreshCounts returns, so the UI keeps showing a sync in
    // progress until the new counts are in place. All three are reset, no matter which source was
    // actually syncing.
    googleHealthSyncing.value = false
    samsungHealthSyncing.value = false
    healthConnectSyncing.value = false
    // busy is reset in the same step as the per-source flags, so nothing gated on it reopens
    // before the counts are current.
    busy.value = false
    // Toast.makeText needs a thread with a Looper, so this suspend function must resume on the
    // main thread. LENGTH_LONG uses the longer of the two standard display durations.
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
