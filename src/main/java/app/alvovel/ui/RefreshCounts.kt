/*
 * Counts each source's stored days per signal, plus its sleep sessions and workouts, and copies
 * them into the Data Sources screen's Compose state holders. SourceCounts derives every figure
 * from one list of daily metrics and two sizes. refreshCounts builds one SourceCounts per source
 * on the IO dispatcher and reads the Google token once. It then writes every holder in a single
 * main-thread block. The body model reuses SourceCounts with zero sessions and workouts, and only
 * its latest-day and today fields are copied out.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.WhoopRepository
import app.alvovel.ingest.GoogleHealthNativeStatus
import app.alvovel.ingest.GoogleHealthNativeStatusStore
import app.alvovel.ingest.ProviderBrokerStatusStore
import app.alvovel.ingest.ProviderId
import app.alvovel.ingest.ProviderTokenStore
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** What the Data Sources screen shows for one source: stored days per signal, sessions and latest days. */
internal class SourceCounts(days: List<DailyMetric>, val sleepSessions: Int, val workouts: Int) {
    /**
     * In the initialisers below, the constructor parameter shadows this property, so `days` there
     * is still the list. Only from outside does `days` mean this count.
     */
    val days = days.size
    /**
     * A day counts once here if any of the five signals is present. For example, a day with only
     * SpO2 and another with only HRV give vitalDays 2, with spo2Days 1 and hrvDays 1.
     */
    val vitalDays = days.count { it.avgHrv != null || it.restingHr != null || it.respRateBpm != null || it.spo2Pct != null || it.skinTempDevC != null }
    val hrvDays = days.count { it.avgHrv != null }
    val rhrDays = days.count { it.restingHr != null }
    val respDays = days.count { it.respRateBpm != null }
    val spo2Days = days.count { it.spo2Pct != null }
    val tempDays = days.count { it.skinTempDevC != null }
    /**
     * Days are strings, so max compares them lexicographically, which follows the calendar for the
     * yyyy-MM-dd form. An empty list gives null.
     */
    val latestDay = days.maxOfOrNull { it.day }
    /**
     * This and the next maximum look only at days carrying that signal, so latestSpo2Day can be
     * earlier than latestDay.
     */
    val latestSpo2Day = days.filter { it.spo2Pct != null }.maxOfOrNull { it.day }
    val latestTempDay = days.filter { it.skinTempDevC != null }.maxOfOrNull { it.day }
    /**
     * Today comes from the device's default zone, formatted by LocalDate.toString and matched by
     * exact string equality. With no matching day, both today values are null. If a day appears
     * twice, its first row wins.
     */
    private val today = LocalDate.now().toString().let { day -> days.firstOrNull { it.day == day } }
    val todaySpo2 = today?.spo2Pct
    val todayTemp = today?.skinTempDevC

    companion object {
        /**
         * Sessions and workouts are queried over the whole range from 0 to Long.MAX_VALUE, so both
         * counts are all-time totals for the source.
         */
        suspend fun of(repository: WhoopRepository, sourceId: String) = SourceCounts(
            repository.days(sourceId),
            repository.sleepSessions(sourceId, 0L, Long.MAX_VALUE).size,
            repository.workouts(sourceId, 0L, Long.MAX_VALUE).size,
        )
    }
}

/**
 * Re-reads every source's stored counts, the Google link and token flags, the body model's latest
 * SpO2 and temperature, and the Google Health status into the screen's state holders.
 */
internal suspend fun refreshCounts(
    vm: AppViewModel,
    context: Context,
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
) {
    // One provider id serves both the token read and the broker link check.
    val google = ProviderId.GOOGLE_HEALTH_FITBIT
    // The four repository reads run one after another. An exception from any of them propagates
    // out before the main-thread block, so no holder is written.
    val hc = withContext(Dispatchers.IO) { SourceCounts.of(vm.repository, BodySourceIds.HEALTH_CONNECT) }
    val samsung = withContext(Dispatchers.IO) { SourceCounts.of(vm.repository, BodySourceIds.SAMSUNG_HEALTH) }
    val googleCounts = withContext(Dispatchers.IO) { SourceCounts.of(vm.repository, BodySourceIds.GOOGLE_HEALTH_FITBIT) }
    // The body model supplies days only. Zero sessions and workouts are passed because just its
    // SpO2 and temperature days and today values are copied out.
    val body = withContext(Dispatchers.IO) { SourceCounts(vm.repository.bodyDays(), 0, 0) }
    // The token is read once; a token store that can't be read (no key store) counts as holding none.
    val token = withContext(Dispatchers.IO) { runCatching { ProviderTokenStore.read(context, google) }.getOrNull() }
    // The holders are written on the main thread, where the callers go on to toast.
    withContext(Dispatchers.Main) {
        hcDays.value = hc.days
        hcVitalDays.value = hc.vitalDays
        hcHrvDays.value = hc.hrvDays
        hcRhrDays.value = hc.rhrDays
        hcRespDays.value = hc.respDays
        hcSpo2Days.value = hc.spo2Days
        hcTempDays.value = hc.tempDays
        hcSleepSessions.value = hc.sleepSessions
        hcWorkouts.value = hc.workouts
        samsungVitalDays.value = samsung.vitalDays
        samsungHrvDays.value = samsung.hrvDays
        samsungRhrDays.value = samsung.rhrDays
        samsungRespDays.value = samsung.respDays
        samsungSpo2Days.value = samsung.spo2Days
        samsungTempDays.value = samsung.tempDays
        samsungSleepSessions.value = samsung.sleepSessions
        samsungWorkouts.value = samsung.workouts
        googleHealthHasStoredToken.value = token != null
        // A token can be stored yet not fresh: then HasStoredToken is true and HasToken is false.
        // The `== true` turns a missing token into false.
        googleHealthHasToken.value = token?.let { ProviderTokenStore.isFresh(it) } == true
        // The broker and status reads run here on the main thread, unlike the repository and token
        // reads.
        googleHealthBrokerLinked.value = ProviderBrokerStatusStore.isConnected(context, google)
        googleHealthVitalDays.value = googleCounts.vitalDays
        googleHealthHrvDays.value = googleCounts.hrvDays
        googleHealthRhrDays.value = googleCounts.rhrDays
        googleHealthRespDays.value = googleCounts.respDays
        googleHealthSpo2Days.value = googleCounts.spo2Days
        googleHealthTempDays.value = googleCounts.tempDays
        // Only the Google source supplies latest days and today values. Health Connect and Samsung
        // supply counts only.
        googleHealthLatestDay.value = googleCounts.latestDay
        googleHealthLatestSpo2Day.value = googleCounts.latestSpo2Day
        googleHealthLatestTempDay.value = googleCounts.latestTempDay
        googleHealthSleepSessions.value = googleCounts.sleepSessions
        googleHealthWorkouts.value = googleCounts.workouts
        googleHealthTodaySpo2.value = googleCounts.todaySpo2
        googleHealthTodayTemp.value = googleCounts.todayTemp
        bodyModelLatestSpo2Day.value = body.latestSpo2Day
        bodyModelLatestTempDay.value = body.latestTempDay
        bodyModelTodaySpo2.value = body.todaySpo2
        bodyModelTodayTemp.value = body.todayTemp
        googleHealthStatus.value = GoogleHealthNativeStatusStore.read(context)
    }
}
