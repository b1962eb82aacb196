/*
 * Acts as the completion callback for a Samsung Health import. Because the class implements
 * (ImportSummary) -> Unit, an instance can be passed wherever such a function is expected. The
 * constructor only keeps references to MutableState holders and services supplied by the caller,
 * so every write here changes state that the caller's UI reads. Each invoke launches one coroutine
 * in the given scope. That coroutine refreshes all per-source counters, rechecks the Samsung
 * connection, clears the syncing and busy flags, and finally shows the summary message.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import app.alvovel.data.ImportSummary
import app.alvovel.ingest.GoogleHealthNativeStatus
import app.alvovel.ingest.SamsungGatewayState
import app.alvovel.ingest.SamsungHealthConnector

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs after a Samsung Health import: refreshes all counters, updates the connection state,
// clears the busy flags and shows the import summary.
internal class ConnectAndSyncSamsungHealthHandler(
    private val scope: CoroutineScope,
    private val samsungHealthConnector: SamsungHealthConnector,
    private val context: Context,
    private val vm: AppViewModel,
    private val hcDays: MutableState<Int>,
    private val hcVitalDays: MutableState<Int>,
    private val hcHrvDays: MutableState<Int>,
    private val hcRhrDays: MutableState<Int>,
    private val hcRespDays: MutableState<Int>,
    private val hcSpo2Days: MutableState<Int>,
    private val hcTempDays: MutableState<Int>,
    private val hcSleepSessions: MutableState<Int>,
    private val hcWorkouts: MutableState<Int>,
    private val samsungVitalDays: MutableState<Int>,
    private val samsungHrvDays: MutableState<Int>,
    private val samsungRhrDays: MutableState<Int>,
    private val samsungRespDays: MutableState<Int>,
    private val samsungSpo2Days: MutableState<Int>,
    private val samsungTempDays: MutableState<Int>,
    private val samsungSleepSessions: MutableState<Int>,
    private val samsungWorkouts: MutableState<Int>,
    private val googleHealthHasStoredToken: MutableState<Boolean>,
    private val googleHealthHasToken: MutableState<Boolean>,
    private val googleHealthBrokerLinked: MutableState<Boolean>,
    private val googleHealthVitalDays: MutableState<Int>,
    private val googleHealthHrvDays: MutableState<Int>,
    private val googleHealthRhrDays: MutableState<Int>,
    private val googleHealthRespDays: MutableState<Int>,
    private val googleHealthSpo2Days: MutableState<Int>,
    private val googleHealthTempDays: MutableState<Int>,
    private val googleHealthLatestDay: MutableState<String?>,
    private val googleHealthLatestSpo2Day: MutableState<String?>,
    private val googleHealthLatestTempDay: MutableState<String?>,
    private val googleHealthSleepSessions: MutableState<Int>,
    private val googleHealthWorkouts: MutableState<Int>,
    private val googleHealthTodaySpo2: MutableState<Double?>,
    private val googleHealthTodayTemp: MutableState<Double?>,
    private val bodyModelLatestSpo2Day: MutableState<String?>,
    private val bodyModelLatestTempDay: MutableState<String?>,
    private val bodyModelTodaySpo2: MutableState<Double?>,
    private val bodyModelTodayTemp: MutableState<Double?>,
    private val googleHealthStatus: MutableState<GoogleHealthNativeStatus?>,
    private val samsungHealthConnected: MutableState<Boolean>,
    private val samsungHealthSyncing: MutableState<Boolean>,
    private val busy: MutableState<Boolean>,
) : (ImportSummary) -> Unit {
    // Returns at once without waiting; the work runs in the launched coroutine, which keeps the
    // summary for the closing message.
    override fun invoke(summary: ImportSummary) {
        scope.launch {
            // Passes every counter, token flag, latest-day and today-value holder to refreshCounts
            // along with the view model and context. This runs before the flags are cleared, so
            // the busy indicators stay on while the values are rewritten.
            refreshCounts(vm, context, hcDays, hcVitalDays, hcHrvDays, hcRhrDays, hcRespDays, hcSpo2Days, hcTempDays, hcSleepSessions, hcWorkouts, samsungVitalDays, samsungHrvDays, samsungRhrDays, samsungRespDays, samsungSpo2Days, samsungTempDays, samsungSleepSessions, samsungWorkouts, googleHealthHasStoredToken, googleHealthHasToken, googleHealthBrokerLinked, googleHealthVitalDays, googleHealthHrvDays, googleHealthRhrDays, googleHealthRespDays, googleHealthSpo2Days, googleHealthTempDays, googleHealthLatestDay, googleHealthLatestSpo2Day, googleHealthLatestTempDay, googleHealthSleepSessions, googleHealthWorkouts, googleHealthTodaySpo2, googleHealthTodayTemp, bodyModelLatestSpo2Day, bodyModelLatestTempDay, bodyModelTodaySpo2, bodyModelTodayTemp, googleHealthStatus)
            // Connected is true only when the connector reports Ready, and any other gateway state
            // sets it false, so the value reflects the state after the import.
            samsungHealthConnected.value = samsungHealthConnector.connectionState(context) is SamsungGatewayState.Ready
            // Both flags are reset only after the refresh and the connection check, so the UI
            // leaves its syncing state once the new values are in place.
            samsungHealthSyncing.value = false
            busy.value = false
            // Shown last, with a long duration, so the user reads the import summary after the
            // counters have already changed.
            Toast.makeText(context, summary.message, Toast.LENGTH_LONG).show()
        }
    }
}
