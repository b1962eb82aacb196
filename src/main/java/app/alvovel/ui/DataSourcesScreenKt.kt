/*
 * Finishes a Google Health cloud sync by updating the caller's Compose state holders in place and
 * then telling the user the result. All count and status holders first go through refreshCounts.
 * The three Google Health link and token flags are then re-read from the provider stores, the
 * syncing and busy flags are cleared, and the import summary's message is shown.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import app.alvovel.data.ImportSummary
import app.alvovel.ingest.GoogleHealthNativeStatus
import app.alvovel.ingest.ProviderBrokerStatusStore
import app.alvovel.ingest.ProviderId
import app.alvovel.ingest.ProviderTokenStore

/**
 * Only summary.message is read from the ImportSummary. Every MutableState is owned by the caller
 * and written directly, so recomposition picks up the new values. The busy and syncing flags are
 * cleared only after the counts are refreshed, so the screen stays in its syncing state until
 * then.
 */
suspend fun syncGoogleHealthCloud(
    vm: AppViewModel,
    context: Context,
    summary: ImportSummary,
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
    busy: MutableState<Boolean>
) {
    // If this call throws, none of the later steps run, so googleHealthSyncing and busy keep their
    // current values and no toast is shown.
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
        googleHealthStatus
    )
    // These three flags were also handed to refreshCounts, but whatever it wrote to them is
    // overwritten here with values read directly from the broker and token stores.
    googleHealthBrokerLinked.value = ProviderBrokerStatusStore.isConnected(context, ProviderId.GOOGLE_HEALTH_FITBIT)
    googleHealthHasStoredToken.value = ProviderTokenStore.hasToken(context, ProviderId.GOOGLE_HEALTH_FITBIT)
    // The flag holding a token and the flag holding a fresh token come from two separate store
    // calls, so they can disagree.
    googleHealthHasToken.value = ProviderTokenStore.hasFreshToken(context, ProviderId.GOOGLE_HEALTH_FITBIT)
    googleHealthSyncing.value = false
    busy.value = false
    // Toast.show needs a thread with a Looper, so this suspend function must be resumed on the
    // main thread.
    Toast.makeText(context, summary.message, Toast.LENGTH_LONG).show()
}
