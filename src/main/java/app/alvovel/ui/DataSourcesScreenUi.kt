/*
 * Lists each SupportedWearable as a card whose status, stored counts and main action come from a
 * large set of remembered state holders. refreshCounts fills them when the screen enters
 * composition. Every sync path hands the same holders, plus busy and its own syncing flag, to a
 * helper that runs after the view model or Health Connect sync reports back. A card's main button
 * either syncs a connected source or starts its connect flow, and Use this device sets the primary
 * body source, whose base id marks a card In use. Tapping a card only changes selected, which the
 * bottom button uses to set the primary source and connect it.
 */
package app.alvovel.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import app.alvovel.data.BodySourceIds
import app.alvovel.ingest.GoogleHealthNativeStatus
import app.alvovel.ingest.HealthConnectImporter
import app.alvovel.ingest.SamsungGatewayState
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Devices & Data: one card per supported wearable with its connection state, stored counts, its
 * connect or sync action and the choice of primary body source; the top action syncs the best
 * available source.
 */
@Composable
internal fun DataSourcesScreen(viewModel: AppViewModel, onConnectGoogle: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Days with any stored Health Connect data; this value decides whether Health Connect counts
    // as connected, while the card shows hcVitalDays and the other per-signal counts instead.
    val hcDays = remember { mutableStateOf(0) }
    val hcVitalDays = remember { mutableStateOf(0) }
    val hcHrvDays = remember { mutableStateOf(0) }
    val hcRhrDays = remember { mutableStateOf(0) }
    val hcRespDays = remember { mutableStateOf(0) }
    val hcSpo2Days = remember { mutableStateOf(0) }
    val hcTempDays = remember { mutableStateOf(0) }
    val hcSleepSessions = remember { mutableStateOf(0) }
    val hcWorkouts = remember { mutableStateOf(0) }
    val samsungVitalDays = remember { mutableStateOf(0) }
    val samsungHrvDays = remember { mutableStateOf(0) }
    val samsungRhrDays = remember { mutableStateOf(0) }
    val samsungRespDays = remember { mutableStateOf(0) }
    val samsungSpo2Days = remember { mutableStateOf(0) }
    val samsungTempDays = remember { mutableStateOf(0) }
    val samsungSleepSessions = remember { mutableStateOf(0) }
    val samsungWorkouts = remember { mutableStateOf(0) }
    // Read together with googleHealthHasToken: a token that is stored but not usable shows
    // Reconnect required.
    val googleHealthHasStoredToken = remember { mutableStateOf(false) }
    val googleHealthHasToken = remember { mutableStateOf(false) }
    // The Google card counts as connected, and offers Sync now, only through this broker link.
    val googleHealthBrokerLinked = remember { mutableStateOf(false) }
    val googleHealthVitalDays = remember { mutableStateOf(0) }
    val googleHealthHrvDays = remember { mutableStateOf(0) }
    val googleHealthRhrDays = remember { mutableStateOf(0) }
    val googleHealthRespDays = remember { mutableStateOf(0) }
    val googleHealthSpo2Days = remember { mutableStateOf(0) }
    val googleHealthTempDays = remember { mutableStateOf(0) }
    val googleHealthLatestDay = remember { mutableStateOf<String?>(null) }
    val googleHealthLatestSpo2Day = remember { mutableStateOf<String?>(null) }
    val googleHealthLatestTempDay = remember { mutableStateOf<String?>(null) }
    val googleHealthSleepSessions = remember { mutableStateOf(0) }
    val googleHealthWorkouts = remember { mutableStateOf(0) }
    val googleHealthTodaySpo2 = remember { mutableStateOf<Double?>(null) }
    val googleHealthTodayTemp = remember { mutableStateOf<Double?>(null) }
    val bodyModelLatestSpo2Day = remember { mutableStateOf<String?>(null) }
    val bodyModelLatestTempDay = remember { mutableStateOf<String?>(null) }
    val bodyModelTodaySpo2 = remember { mutableStateOf<Double?>(null) }
    val bodyModelTodayTemp = remember { mutableStateOf<Double?>(null) }
    val googleHealthStatus = remember { mutableStateOf<GoogleHealthNativeStatus?>(null) }
    val busy = remember { mutableStateOf(false) }
    // Each card's sync action raises its own flag alongside busy and passes both to its completion
    // helper.
    val googleHealthSyncing = remember { mutableStateOf(false) }
    val samsungHealthSyncing = remember { mutableStateOf(false) }
    val healthConnectSyncing = remember { mutableStateOf(false) }
    // Remembered so the same connector serves the initial state read, connectSamsung and the
    // Samsung sync handler.
    val samsungConnector = remember { AppViewModelSamsungHealthConnectorFactory() }
    // Read once at composition; after that only connectSamsung rereads it.
    val samsungState = remember { mutableStateOf(samsungConnector.connectionState(context)) }
    // Kept apart from samsungState: the card's status text follows samsungState, while its Sync
    // now button follows this flag, which the connect and sync helpers receive.
    val samsungConnected = remember { mutableStateOf(samsungState.value is SamsungGatewayState.Ready) }
    val samsungMessage = remember { mutableStateOf("") }
    // Checked once while the screen stays composed, like the rest of the remembered setup.
    val healthConnectAvailable = remember { HealthConnectImporter.sdkStatus(context) == HealthConnectClient.SDK_AVAILABLE }
    // collectAsState recomposes the screen whenever the repository emits a new policy, so primary
    // and the In use markers follow it.
    val sourcePolicy by viewModel.repository.sourcePolicy.collectAsState()
    // Read as milliseconds for Date; a value of 0 or below hides the Last sync line.
    val hcLastSync by viewModel._hcLastSync.collectAsState()
    // Reduced to its base source so it compares directly with SupportedWearable.sourceId; null
    // when no primary is set.
    val primary = sourcePolicy.primarySourceId?.let(BodySourceIds::baseSource)

    // Fills every count, token flag and status holder once when the screen enters composition.
    LaunchedEffect(Unit) {
        refreshCounts(viewModel, context, hcDays, hcVitalDays, hcHrvDays, hcRhrDays, hcRespDays, hcSpo2Days, hcTempDays, hcSleepSessions, hcWorkouts, samsungVitalDays, samsungHrvDays, samsungRhrDays, samsungRespDays, samsungSpo2Days, samsungTempDays, samsungSleepSessions, samsungWorkouts, googleHealthHasStoredToken, googleHealthHasToken, googleHealthBrokerLinked, googleHealthVitalDays, googleHealthHrvDays, googleHealthRhrDays, googleHealthRespDays, googleHealthSpo2Days, googleHealthTempDays, googleHealthLatestDay, googleHealthLatestSpo2Day, googleHealthLatestTempDay, googleHealthSleepSessions, googleHealthWorkouts, googleHealthTodaySpo2, googleHealthTodayTemp, bodyModelLatestSpo2Day, bodyModelLatestTempDay, bodyModelTodaySpo2, bodyModelTodayTemp, googleHealthStatus)
    }
    // Built before the launcher, so the permission callback and the refusal path report through
    // the same handler, which also receives busy.
    val onHealthConnectResult = hcPermissionLauncherCallback(scope, context, viewModel, hcDays, hcVitalDays, hcHrvDays, hcRhrDays, hcRespDays, hcSpo2Days, hcTempDays, hcSleepSessions, hcWorkouts, samsungVitalDays, samsungHrvDays, samsungRhrDays, samsungRespDays, samsungSpo2Days, samsungTempDays, samsungSleepSessions, samsungWorkouts, googleHealthHasStoredToken, googleHealthHasToken, googleHealthBrokerLinked, googleHealthVitalDays, googleHealthHrvDays, googleHealthRhrDays, googleHealthRespDays, googleHealthSpo2Days, googleHealthTempDays, googleHealthLatestDay, googleHealthLatestSpo2Day, googleHealthLatestTempDay, googleHealthSleepSessions, googleHealthWorkouts, googleHealthTodaySpo2, googleHealthTodayTemp, bodyModelLatestSpo2Day, bodyModelLatestTempDay, bodyModelTodaySpo2, bodyModelTodayTemp, googleHealthStatus, busy)
    // granted holds the permissions actually allowed. Any one of HealthConnectImporter.PERMISSIONS
    // starts a sync, and an empty set, as after cancelling, goes to the handler as a refusal
    // message.
    val hcPermissionLauncher = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract()) { granted ->
        if (granted.none { it in HealthConnectImporter.PERMISSIONS }) {
            onHealthConnectResult(context.alvovelDisplayText("Health Connect access was not granted."))
        } else {
            scope.launch { SyncHealthConnectNow(viewModel, onHealthConnectResult)() }
        }
    }
    // Raises busy at once. samsungState is reread only after connectSamsungHealth returns, so the
    // card's status text catches up with the connect attempt.
    val connectSamsung: () -> Unit = {
        busy.value = true
        scope.launch {
            connectSamsungHealth(samsungConnector, context, viewModel, busy, samsungConnected, samsungMessage)
            samsungState.value = samsungConnector.connectionState(context)
        }
    }
    // Raises busy before either path. With Health Connect present, the permission request goes
    // first and the launcher callback starts the sync.
    val connectHealthConnect: () -> Unit = {
        busy.value = true
        // Without Health Connect on the phone the sync itself reports why nothing was read.
        if (healthConnectAvailable) hcPermissionLauncher.launch(HealthConnectImporter.PERMISSIONS)
        else scope.launch { SyncHealthConnectNow(viewModel, startHealthConnect(scope, context, viewModel, hcDays, hcVitalDays, hcHrvDays, hcRhrDays, hcRespDays, hcSpo2Days, hcTempDays, hcSleepSessions, hcWorkouts, samsungVitalDays, samsungHrvDays, samsungRhrDays, samsungRespDays, samsungSpo2Days, samsungTempDays, samsungSleepSessions, samsungWorkouts, googleHealthHasStoredToken, googleHealthHasToken, googleHealthBrokerLinked, googleHealthVitalDays, googleHealthHrvDays, googleHealthRhrDays, googleHealthRespDays, googleHealthSpo2Days, googleHealthTempDays, googleHealthLatestDay, googleHealthLatestSpo2Day, googleHealthLatestTempDay, googleHealthSleepSessions, googleHealthWorkouts, googleHealthTodaySpo2, googleHealthTodayTemp, bodyModelLatestSpo2Day, bodyModelLatestTempDay, bodyModelTodaySpo2, bodyModelTodayTemp, googleHealthStatus, busy))() }
    }
    // Starts on the card of the current primary source, or on Google when none matches. It is
    // remembered without a key, so a later change of primary doesn't move the selection.
    val selected = remember { mutableStateOf(SupportedWearable.entries.firstOrNull { it.sourceId == primary } ?: SupportedWearable.GOOGLE) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(alvovelDisplayText("DEVICES & DATA"), color = Color.White.copy(alpha = 0.56f), style = AlvovelType.overline)
        Text(alvovelDisplayText("Choose your wearable"), color = Color.White, style = AlvovelType.title2)
        Text(alvovelDisplayText("Alvovel keeps each device in its own calibration lane."), color = Color.White.copy(alpha = 0.7f), style = AlvovelType.footnote)
        // The view model picks the source. Its message callback launches syncBestAvailableSource
        // on the screen scope with every holder and all three syncing flags, since it can't know
        // ahead of time which card it touched.
        Button(
            enabled = !busy.value,
            onClick = {
                busy.value = true
                viewModel.syncBestAvailableSourceNow { message ->
                    scope.launch {
                        syncBestAvailableSource(context, message, viewModel, hcDays, hcVitalDays, hcHrvDays, hcRhrDays, hcRespDays, hcSpo2Days, hcTempDays, hcSleepSessions, hcWorkouts, samsungVitalDays, samsungHrvDays, samsungRhrDays, samsungRespDays, samsungSpo2Days, samsungTempDays, samsungSleepSessions, samsungWorkouts, googleHealthHasStoredToken, googleHealthHasToken, googleHealthBrokerLinked, googleHealthVitalDays, googleHealthHrvDays, googleHealthRhrDays, googleHealthRespDays, googleHealthSpo2Days, googleHealthTempDays, googleHealthLatestDay, googleHealthLatestSpo2Day, googleHealthLatestTempDay, googleHealthSleepSessions, googleHealthWorkouts, googleHealthTodaySpo2, googleHealthTodayTemp, bodyModelLatestSpo2Day, bodyModelLatestTempDay, bodyModelTodaySpo2, bodyModelTodayTemp, googleHealthStatus, googleHealthSyncing, samsungHealthSyncing, healthConnectSyncing, busy)
                    }
                }
            },
        ) { Text(alvovelDisplayText("Sync best source")) }

        SupportedWearable.entries.forEach { wearable ->
            val status: String
            val counts: String
            val action: String
            val onAction: () -> Unit
            // Each branch must assign status, counts, action and onAction exactly once, and the
            // when over the enum must cover every wearable, so adding a wearable fails to compile
            // until it gets a branch here.
            when (wearable) {
                SupportedWearable.GOOGLE -> {
                    // The broker link wins over token state. For example, stored token true,
                    // usable token false and link false gives Reconnect required, while all three
                    // false gives Ready to connect.
                    status = when {
                        googleHealthBrokerLinked.value -> "Connected"
                        googleHealthHasStoredToken.value && !googleHealthHasToken.value -> "Reconnect required"
                        else -> "Ready to connect"
                    }
                    // The same eight-number layout is used on every card; counts 12, 10, 12, 8, 5,
                    // 3, 7, 2 read "12 vital days · HRV 10 · RHR 12 · Resp 8 · SpO2 5 · Temp 3 · 7
                    // sleep · 2 workouts".
                    counts = sourceCountsText(googleHealthVitalDays.value, googleHealthHrvDays.value, googleHealthRhrDays.value, googleHealthRespDays.value,
                        googleHealthSpo2Days.value, googleHealthTempDays.value, googleHealthSleepSessions.value, googleHealthWorkouts.value)
                    // Sync is offered only with the broker link; a usable token of its own without
                    // that link still shows the connect action.
                    if (googleHealthBrokerLinked.value) {
                        action = "Sync now"
                        onAction = {
                            busy.value = true
                            googleHealthSyncing.value = true
                            scope.launch {
                                // The view model reports through a callback. The refresh helper
                                // then runs in a new coroutine on the screen scope and receives
                                // googleHealthSyncing and busy, which this action raised.
                                viewModel.syncGoogleHealthSourceNow { summary ->
                                    scope.launch { syncGoogleHealthCloud(viewModel, context, summary, hcDays, hcVitalDays, hcHrvDays, hcRhrDays, hcRespDays, hcSpo2Days, hcTempDays, hcSleepSessions, hcWorkouts, samsungVitalDays, samsungHrvDays, samsungRhrDays, samsungRespDays, samsungSpo2Days, samsungTempDays, samsungSleepSessions, samsungWorkouts, googleHealthHasStoredToken, googleHealthHasToken, googleHealthBrokerLinked, googleHealthVitalDays, googleHealthHrvDays, googleHealthRhrDays, googleHealthRespDays, googleHealthSpo2Days, googleHealthTempDays, googleHealthLatestDay, googleHealthLatestSpo2Day, googleHealthLatestTempDay, googleHealthSleepSessions, googleHealthWorkouts, googleHealthTodaySpo2, googleHealthTodayTemp, bodyModelLatestSpo2Day, bodyModelLatestTempDay, bodyModelTodaySpo2, bodyModelTodayTemp, googleHealthStatus, googleHealthSyncing, busy) }
                                }
                            }
                        }
                    } else {
                        action = "Connect Google Health"
                        // The caller's own action is used unchanged.
                        onAction = onConnectGoogle
                    }
                }
                SupportedWearable.SAMSUNG -> {
                    // Exhaustive over the gateway states, so a new state must be given its text
                    // here before this compiles.
                    status = when (val state = samsungState.value) {
                        SamsungGatewayState.Ready -> "Connected"
                        SamsungGatewayState.AuthorizationRequired -> "Ready to connect"
                        is SamsungGatewayState.Unavailable -> "Unavailable on this phone"
                    }
                    counts = sourceCountsText(samsungVitalDays.value, samsungHrvDays.value, samsungRhrDays.value, samsungRespDays.value,
                        samsungSpo2Days.value, samsungTempDays.value, samsungSleepSessions.value, samsungWorkouts.value)
                    if (samsungConnected.value) {
                        action = "Sync now"
                        // Raises busy and samsungHealthSyncing, then hands the view model a
                        // ConnectAndSyncSamsungHealthHandler holding every state holder, including
                        // samsungConnected.
                        onAction = {
                            busy.value = true
                            samsungHealthSyncing.value = true
                            viewModel.syncSamsungHealthSourceNow(
                                ConnectAndSyncSamsungHealthHandler(scope, samsungConnector, context, viewModel, hcDays, hcVitalDays, hcHrvDays, hcRhrDays, hcRespDays, hcSpo2Days, hcTempDays, hcSleepSessions, hcWorkouts, samsungVitalDays, samsungHrvDays, samsungRhrDays, samsungRespDays, samsungSpo2Days, samsungTempDays, samsungSleepSessions, samsungWorkouts, googleHealthHasStoredToken, googleHealthHasToken, googleHealthBrokerLinked, googleHealthVitalDays, googleHealthHrvDays, googleHealthRhrDays, googleHealthRespDays, googleHealthSpo2Days, googleHealthTempDays, googleHealthLatestDay, googleHealthLatestSpo2Day, googleHealthLatestTempDay, googleHealthSleepSessions, googleHealthWorkouts, googleHealthTodaySpo2, googleHealthTodayTemp, bodyModelLatestSpo2Day, bodyModelLatestTempDay, bodyModelTodaySpo2, bodyModelTodayTemp, googleHealthStatus, samsungConnected, samsungHealthSyncing, busy)
                            )
                        }
                    } else {
                        action = "Connect Samsung Health"
                        onAction = connectSamsung
                    }
                }
                SupportedWearable.HEALTH_CONNECT -> {
                    // Availability is checked first. With Health Connect present, hcDays 0 gives
                    // Ready to connect and hcDays 4 gives Connected.
                    status = when {
                        !healthConnectAvailable -> "Unavailable on this phone"
                        hcDays.value > 0 -> "Connected"
                        else -> "Ready to connect"
                    }
                    counts = sourceCountsText(hcVitalDays.value, hcHrvDays.value, hcRhrDays.value, hcRespDays.value,
                        hcSpo2Days.value, hcTempDays.value, hcSleepSessions.value, hcWorkouts.value)
                    // Sync is offered only with both conditions; otherwise connectHealthConnect
                    // asks for permissions or runs the sync directly.
                    if (healthConnectAvailable && hcDays.value > 0) {
                        action = "Sync now"
                        onAction = {
                            busy.value = true
                            healthConnectSyncing.value = true
                            scope.launch {
                                // SyncHealthConnectNow is built with a result callback and invoked
                                // at once. That callback launches syncHealthConnectNow with the
                                // holders plus busy and healthConnectSyncing.
                                SyncHealthConnectNow(viewModel) { message ->
                                    scope.launch { syncHealthConnectNow(context, message, viewModel, hcDays, hcVitalDays, hcHrvDays, hcRhrDays, hcRespDays, hcSpo2Days, hcTempDays, hcSleepSessions, hcWorkouts, samsungVitalDays, samsungHrvDays, samsungRhrDays, samsungRespDays, samsungSpo2Days, samsungTempDays, samsungSleepSessions, samsungWorkouts, googleHealthHasStoredToken, googleHealthHasToken, googleHealthBrokerLinked, googleHealthVitalDays, googleHealthHrvDays, googleHealthRhrDays, googleHealthRespDays, googleHealthSpo2Days, googleHealthTempDays, googleHealthLatestDay, googleHealthLatestSpo2Day, googleHealthLatestTempDay, googleHealthSleepSessions, googleHealthWorkouts, googleHealthTodaySpo2, googleHealthTodayTemp, bodyModelLatestSpo2Day, bodyModelLatestTempDay, bodyModelTodaySpo2, bodyModelTodayTemp, googleHealthStatus, busy, healthConnectSyncing) }
                                }()
                            }
                        }
                    } else {
                        action = "Connect Health Connect"
                        onAction = connectHealthConnect
                    }
                }
            }
            // The selected card is tinted with its wearable colour at 18% alpha. Clicking anywhere
            // on a card only changes selected, through an action remembered per card position.
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
                    .background(if (selected.value == wearable) wearable.tint.copy(alpha = 0.18f) else Color(0xA80A1726))
                    .clickable(onClick = remember { SelectDeviceAction(wearable, selected) }).padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(alvovelDisplayText(wearable.title), color = Color.White, style = AlvovelType.headline)
                Text(alvovelDisplayText(wearable.route), color = wearable.tint, style = AlvovelType.caption)
                Text(alvovelDisplayText(status), color = Color.White.copy(alpha = 0.8f), style = AlvovelType.subhead)
                Text(counts, color = Color.White.copy(alpha = 0.6f), style = AlvovelType.caption)
                // The Samsung connect message appears only on the Samsung card, and only once it
                // is non-blank.
                if (wearable == SupportedWearable.SAMSUNG && samsungMessage.value.isNotBlank()) {
                    Text(samsungMessage.value, color = Color.White.copy(alpha = 0.7f), style = AlvovelType.footnote)
                }
                // Shown only after a recorded sync; the time is formatted in the device's default
                // locale and time zone.
                if (wearable == SupportedWearable.HEALTH_CONNECT && hcLastSync > 0L) {
                    Text("${alvovelDisplayText("Last sync")}: ${DateFormat.getDateTimeInstance().format(Date(hcLastSync))}",
                        color = Color.White.copy(alpha = 0.6f), style = AlvovelType.caption)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(enabled = !busy.value, onClick = onAction) { Text(alvovelDisplayText(action)) }
                    // Compared against the base source, so a primary id that reduces to this
                    // card's source marks it In use and hides its Use this device button.
                    if (primary == wearable.sourceId) {
                        Text(alvovelDisplayText("In use"), color = wearable.tint, style = AlvovelType.subhead, modifier = Modifier.padding(top = 12.dp))
                    } else {
                        // Goes through the view model; the In use marker moves once sourcePolicy
                        // emits the new primary.
                        OutlinedButton(onClick = { viewModel.setPrimaryBodySource(wearable.sourceId) }) {
                            Text(alvovelDisplayText("Use this device"))
                        }
                    }
                }
            }
        }
        // Remembered without keys, so it keeps the callbacks from the first composition. It
        // receives the selected holder itself rather than its current value, while the label reads
        // the current selection's title.
        Button(
            enabled = !busy.value,
            onClick = remember { PrimarySourceConnectAction({ viewModel.setPrimaryBodySource(it) }, selected, onConnectGoogle, connectSamsung, connectHealthConnect) },
        ) { Text("${alvovelDisplayText("Use and connect")} ${alvovelDisplayText(selected.value.title)}") }
    }
}

/** Starts the connection flow of [wearable]'s route. */
internal fun connect(onGoogleHealth: () -> Unit, onSamsungHealth: () -> Unit, onHealthConnect: () -> Unit, wearable: SupportedWearable) =
    when (wearable) {
        // Exhaustive over SupportedWearable; the result is whatever the chosen callback returns.
        SupportedWearable.GOOGLE -> onGoogleHealth()
        SupportedWearable.SAMSUNG -> onSamsungHealth()
        SupportedWearable.HEALTH_CONNECT -> onHealthConnect()
    }

/** Stored days per signal, then sleep sessions and workouts, for one source's card. */
private fun sourceCountsText(vital: Int, hrv: Int, rhr: Int, resp: Int, spo2: Int, temp: Int, sleep: Int, workouts: Int): String =
    "$vital vital days · HRV $hrv · RHR $rhr · Resp $resp · SpO2 $spo2 · Temp $temp · $sleep sleep · $workouts workouts"
