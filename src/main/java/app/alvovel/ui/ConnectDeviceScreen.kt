/*
 * Shows the Google Health connect screen and finishes its login. Screen state lives in remembered
 * MutableState holders. These are handed by reference to the suspend helpers below, which write
 * results back into them so the UI recomposes. On every resume, completeGoogleAuthorization takes
 * any stored login callback. It then either trades a code for tokens or records a connector link,
 * and runs syncGoogle, which rereads the connection, background and freshness states once the view
 * model reports back. Health Connect is offered alongside as a permission request followed by a
 * sync, and busy disables the action buttons while work is running.
 */
package app.alvovel.ui

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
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
import androidx.lifecycle.compose.LifecycleResumeEffect
import app.alvovel.ingest.HealthConnectImporter
import app.alvovel.ingest.ProviderBrokerStatusStore
import app.alvovel.ingest.ProviderCatalog
import app.alvovel.ingest.ProviderId
import app.alvovel.ingest.ProviderOAuthCallbackStore
import app.alvovel.ingest.ProviderOAuthFlow
import app.alvovel.ingest.ProviderRuntimeClientConfig
import app.alvovel.ingest.ProviderTokenStore
import app.alvovel.sync.BackgroundBodySyncStatus
import app.alvovel.sync.BackgroundBodySyncStatusStore
import app.alvovel.sync.GoogleHealthFreshnessStatus
import app.alvovel.sync.GoogleHealthFreshnessSupervisor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Connect Device for Google Health: the client ID, the Google login, the answer that comes back to
 * the app (taken each time the screen resumes), the sync and the Google Health guides; Health
 * Connect stays as the fallback.
 */
@Composable
internal fun ProviderActivationScreen(viewModel: AppViewModel, provider: String) {
    val context = LocalContext.current
    // The scope belongs to this composition, so coroutines launched from the buttons and the
    // resume effect are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // The screen always works on this one provider; the provider argument only keys the descriptor
    // lookup below.
    val id = ProviderId.GOOGLE_HEALTH_FITBIT
    // first throws NoSuchElementException if the catalog has no entry with this id.
    val descriptor = remember(provider) { ProviderCatalog.providers.first { it.id == id } }
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf("") }
    val providerStatus = remember { mutableStateOf<ProviderSetupStatus>(ProviderSetupStatus.Idle) }
    // Seeded once from the stores; after that only syncGoogle and completeGoogleAuthorization
    // change it, and it decides between the sync button and the login form.
    val googleConnected = remember { mutableStateOf(googleHealthConnected(context)) }
    val backgroundSyncStatus = remember { mutableStateOf<BackgroundBodySyncStatus?>(null) }
    val googleFreshnessStatus = remember { mutableStateOf<GoogleHealthFreshnessStatus?>(null) }
    val showGoogleBackgroundGuide = remember { mutableStateOf(false) }
    val showGoogleLiveHrGuide = remember { mutableStateOf(false) }
    // Prefilled with the stored client ID; orEmpty turns a missing one into an empty field.
    val clientId = remember { mutableStateOf(ProviderRuntimeClientConfig.clientId(context, id).orEmpty()) }
    // Checked once while the screen stays composed, so installing Health Connect in the meantime
    // doesn't change the fallback path until the screen is recreated.
    val healthConnectAvailable = remember { HealthConnectImporter.sdkStatus(context) == HealthConnectClient.SDK_AVAILABLE }
    // granted holds the permissions the user actually allowed. Any one of
    // HealthConnectImporter.PERMISSIONS is enough to go on and sync. An empty set, as after
    // cancelling, reports the refusal through the same handler, which also receives busy.
    val hcPermissionLauncher = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract()) { granted ->
        val onResult = PermissionResultHandler(busy, message)
        if (granted.none { it in HealthConnectImporter.PERMISSIONS }) {
            onResult(context.alvovelDisplayText("Health Connect access was not granted."))
        } else {
            scope.launch { SyncHealthConnectNow(viewModel, onResult)() }
        }
    }

    // Reads the stored background and freshness statuses once, when the screen enters composition;
    // later refreshes come from syncGoogle.
    LaunchedEffect(Unit) {
        backgroundSyncStatus.value = BackgroundBodySyncStatusStore.read(context)
        googleFreshnessStatus.value = GoogleHealthFreshnessSupervisor.read(context)
    }
    // The browser hands its answer to MainActivity, which stores it; coming back here takes it.
    LifecycleResumeEffect(Unit) {
        // Runs on every resume, the first one included. When no callback is stored,
        // completeGoogleAuthorization returns at once, so an ordinary resume changes nothing.
        scope.launch {
            completeGoogleAuthorization(viewModel, context, providerStatus, busy, googleConnected, backgroundSyncStatus, googleFreshnessStatus, message, showGoogleLiveHrGuide)
        }
        // LifecycleResumeEffect must end with a pause-or-dispose result; there is nothing to undo
        // here.
        onPauseOrDispose { }
    }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(alvovelDisplayText("CONNECT DEVICE"), color = Color.White.copy(alpha = 0.56f), style = AlvovelType.overline)
        Text(alvovelDisplayText(descriptor.displayName), color = Color.White, style = AlvovelType.title2)
        descriptor.note?.let { Text(alvovelDisplayText(it), color = Color.White.copy(alpha = 0.7f), style = AlvovelType.footnote) }
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Color(0xA80A1726)).padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Both the text and the colour come from providerStatus, which the authorization steps
            // move from Idle through Syncing to Connected or Failed.
            Text(alvovelDisplayText(providerStatus.value.message()), color = providerStatus.value.color(), style = AlvovelType.subhead)
            // A connected account gets a sync button; otherwise the client ID field and the login
            // button take its place.
            if (googleConnected.value) {
                Button(
                    enabled = !busy.value,
                    onClick = {
                        scope.launch {
                            syncGoogle(viewModel, busy, context, googleConnected, backgroundSyncStatus, googleFreshnessStatus, message)
                        }
                    },
                ) { Text(alvovelDisplayText("Sync now")) }
            } else {
                OutlinedTextField(
                    value = clientId.value,
                    onValueChange = { clientId.value = it },
                    label = { Text(alvovelDisplayText("OAuth client ID")) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The field's current text, even if blank, goes to setClientId before
                // startGoogleHealthOAuth runs; nothing checks the text here.
                Button(
                    enabled = !busy.value,
                    onClick = {
                        ProviderRuntimeClientConfig.setClientId(context, id, clientId.value)
                        startGoogleHealthOAuth(scope, providerStatus, context)
                    },
                ) { Text(alvovelDisplayText("Connect Google Health")) }
            }
            // Shown in both states. busy is raised first; when Health Connect is missing, the sync
            // runs directly without a permission request.
            OutlinedButton(
                enabled = !busy.value,
                onClick = {
                    busy.value = true
                    if (healthConnectAvailable) hcPermissionLauncher.launch(HealthConnectImporter.PERMISSIONS)
                    else scope.launch { SyncHealthConnectNow(viewModel, PermissionResultHandler(busy, message))() }
                },
            ) { Text(alvovelDisplayText("Use Health Connect instead")) }
            // Sync messages are shown as given, without alvovelDisplayText.
            if (message.value.isNotBlank()) {
                Text(message.value, color = Color.White.copy(alpha = 0.7f), style = AlvovelType.footnote)
            }
            // Hidden both when no status has been read yet and when its message is blank.
            backgroundSyncStatus.value?.takeIf { it.message.isNotBlank() }?.let {
                Text(alvovelDisplayText(it.message), color = Color.White.copy(alpha = 0.6f), style = AlvovelType.caption)
            }
            // A null freshness status is not equal to true, so the guide link only appears after a
            // read reports a delayed upload.
            if (googleFreshnessStatus.value?.upstreamUploadDelayed == true) {
                TextButton(onClick = { showGoogleBackgroundGuide.value = true }, content = ComposableSingletonsConnectDeviceScreenKt.delayedUploadLabel)
            }
        }
    }

    // Dismissing, tapping Not now and opening the battery settings all go through handlers that
    // receive the same flag.
    if (showGoogleBackgroundGuide.value) {
        AlertDialog(
            onDismissRequest = HideGoogleBackgroundGuide(showGoogleBackgroundGuide),
            text = {
                Text(
                    alvovelDisplayText("Google Health uploads your watch data in the background. In Google Health settings, tap Battery and choose Unrestricted."),
                    color = Color.White.copy(alpha = 0.8f),
                )
            },
            confirmButton = { TextButton(onClick = OpenGoogleHealthBatterySettings(context, showGoogleBackgroundGuide), content = ComposableSingletonsConnectDeviceScreenKt.openGoogleHealthLabel) },
            dismissButton = { TextButton(onClick = HideGoogleBackgroundGuide(showGoogleBackgroundGuide), content = ComposableSingletonsConnectDeviceScreenKt.notNowLabel) },
        )
    }
    // Raised only by completeGoogleAuthorization, after a connection succeeds.
    if (showGoogleLiveHrGuide.value) {
        AlertDialog(
            onDismissRequest = HideGoogleLiveHrGuide(showGoogleLiveHrGuide),
            title = ComposableSingletonsConnectDeviceScreenKt.liveHeartRateTitle,
            text = {
                Text(
                    alvovelDisplayText("Google Health: Connections > your active device > Share heart rate"),
                    color = Color.White.copy(alpha = 0.8f),
                )
            },
            confirmButton = { TextButton(onClick = OpenGoogleHealthHeartRate(context, showGoogleLiveHrGuide), content = ComposableSingletonsConnectDeviceScreenKt.openGoogleHealthLabel) },
            dismissButton = { TextButton(onClick = HideGoogleLiveHrGuide(showGoogleLiveHrGuide), content = ComposableSingletonsConnectDeviceScreenKt.notNowLabel) },
        )
    }
}

/** Linked through the connector, or holding a Google token of its own; a key store that can't be read counts as no token. */
private fun googleHealthConnected(context: Context): Boolean =
    ProviderBrokerStatusStore.isConnected(context, ProviderId.GOOGLE_HEALTH_FITBIT) ||
        runCatching { ProviderTokenStore.hasToken(context, ProviderId.GOOGLE_HEALTH_FITBIT) }.getOrDefault(false)

/**
 * Runs the Google Health sync through the view model and refreshes the connection, background and
 * freshness states from what it left behind.
 */
internal suspend fun syncGoogle(
    vm: AppViewModel,
    busy: MutableState<Boolean>,
    context: Context,
    googleConnected: MutableState<Boolean>,
    backgroundSyncStatus: MutableState<BackgroundBodySyncStatus?>,
    googleFreshnessStatus: MutableState<GoogleHealthFreshnessStatus?>,
    message: MutableState<String>,
) {
    // busy goes up before the view model call and comes down only inside its callback, so the
    // buttons stay disabled until a summary arrives.
    setBusy(busy, true)
    // Everything in this callback runs after the view model reports, so the stores are reread only
    // once the sync has written to them.
    vm.syncGoogleHealthSourceNow { summary ->
        setMessage(message, summary.message)
        // Rechecked rather than assumed: if the stores no longer show a link or a token, the
        // screen falls back to the login form.
        googleConnected.value = googleHealthConnected(context)
        backgroundSyncStatus.value = BackgroundBodySyncStatusStore.read(context)
        googleFreshnessStatus.value = GoogleHealthFreshnessSupervisor.read(context)
        setBusy(busy, false)
    }
}

/**
 * Takes the stored Google callback, once. A code is traded for tokens and then synced; a
 * connector's answer marks the link and syncs after a short wait; a refusal shows its reason.
 */
private suspend fun completeGoogleAuthorization(
    vm: AppViewModel,
    context: Context,
    providerStatus: MutableState<ProviderSetupStatus>,
    busy: MutableState<Boolean>,
    googleConnected: MutableState<Boolean>,
    backgroundSyncStatus: MutableState<BackgroundBodySyncStatus?>,
    googleFreshnessStatus: MutableState<GoogleHealthFreshnessStatus?>,
    message: MutableState<String>,
    showGoogleLiveHrGuide: MutableState<Boolean>,
) {
    val id = ProviderId.GOOGLE_HEALTH_FITBIT
    // Read on the IO dispatcher. With nothing stored, the function ends here, which is the usual
    // case for a resume that didn't follow a login.
    val callback = withContext(Dispatchers.IO) { ProviderOAuthCallbackStore.consume(context, id) } ?: return
    if (!callback.isSuccess) {
        // The reason shown prefers errorDescription, then error, then a fixed text; for example,
        // an error with a null errorDescription shows the error value itself.
        providerStatus.value = ProviderSetupStatus.Failed(
            callback.errorDescription ?: callback.error ?: context.alvovelDisplayText("Google authorization was not granted."),
        )
        return
    }
    // Set before either branch, so the card shows progress while the link is recorded or the code
    // is exchanged.
    providerStatus.value = ProviderSetupStatus.Syncing
    // A successful callback without a code is taken as a connector's answer. The link goes into
    // the broker store, which googleHealthConnected checks first.
    if (callback.code.isNullOrBlank()) {
        ProviderBrokerStatusStore.setConnected(context, id, true)
        googleConnected.value = true
        syncGoogleAfterDelay(vm, busy, context, googleConnected, backgroundSyncStatus, googleFreshnessStatus, message)
    } else {
        // runCatching around the IO call turns any exchange failure into a Failed status carrying
        // its message. In that case googleConnected keeps its old value and no sync runs.
        val exchanged = runCatching { withContext(Dispatchers.IO) { ProviderOAuthFlow.exchangeCode(context, id, callback) } }
        exchanged.exceptionOrNull()?.let { error ->
            providerStatus.value = ProviderSetupStatus.Failed(error.message ?: context.alvovelDisplayText("Google token request failed."))
            return
        }
        // Set before syncing; syncGoogle recomputes it from the stores in its callback.
        googleConnected.value = true
        syncGoogle(vm, busy, context, googleConnected, backgroundSyncStatus, googleFreshnessStatus, message)
    }
    // The final status takes whatever text message holds at this point. With googleConnected true,
    // a message "synced" gives Connected("synced"); with it false, the same text becomes
    // Failed("synced").
    providerStatus.value = if (googleConnected.value) ProviderSetupStatus.Connected(message.value) else ProviderSetupStatus.Failed(message.value)
    // Once connected, the watch's live heart rate is the next thing to turn on.
    if (googleConnected.value) showGoogleLiveHrGuide.value = true
}
