/*
 * Drives the onboarding setup steps: account sign-in and email verification, the body profile, the
 * final save, and connecting health data sources. Each action takes the screen's Compose state
 * holders and a CoroutineScope, sets a busy or Syncing state first, runs account or import calls
 * on Dispatchers.IO, and then writes the outcome back into those same holders for the UI to show.
 * The account path runs continueIdentity or refreshVerification into enterVerifiedAccount, which
 * either ends setup or moves step to 1. saveBodyProfile must run before finishSetup, because
 * finishSetup reads the ProfileStore fields it writes. startHealthConnect may launch the
 * permission request, whose answer is meant for healthConnectSetupResult.
 */
package app.alvovel.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.alvovel.cloud.AlvovelCloudAccount
import app.alvovel.cloud.AlvovelCloudProfile
import app.alvovel.cloud.AlvovelCloudSession
import app.alvovel.ingest.ConnectorResult
import app.alvovel.ingest.HealthConnectImporter
import app.alvovel.ingest.SamsungHealthConnector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Step 0 with no unverified session: in preview or with a verified session the step simply
 * advances; otherwise the typed account is created or signed in against the cloud account.
 */
internal fun continueIdentity(
    previewMode: Boolean,
    cloudSession: AlvovelCloudSession?,
    scope: CoroutineScope,
    step: MutableIntState,
    accountBusy: MutableState<Boolean>,
    accountError: MutableState<String?>,
    context: Context,
    viewModel: AppViewModel,
    onFinished: () -> Unit,
    email: MutableState<String>,
    name: MutableState<String>,
    createAccount: MutableState<Boolean>,
    password: MutableState<String>,
    accountRevision: MutableIntState,
) {
    // Preview mode and an existing session skip every account call and go straight to step 1, the
    // body profile step.
    if (previewMode || cloudSession != null) {
        step.intValue = 1
        return
    }
    // The fields are read once, before the coroutine starts, so edits made while the request runs
    // do not change what is sent; the email is trimmed but the password is not.
    val create = createAccount.value
    val typedEmail = email.value.trim()
    val typedPassword = password.value
    // The name is required only when creating an account, and it is checked first, so a create
    // form with every field empty shows the name message.
    if (create && name.value.isBlank()) {
        accountError.value = alvovelDisplayText(context, "Enter your name.")
        return
    }
    // Length counts the untrimmed password: seven characters are rejected, while eight characters
    // including spaces pass.
    if (typedEmail.isBlank() || typedPassword.length < 8) {
        accountError.value = alvovelDisplayText(context, "Enter your email and password (at least 8 characters).")
        return
    }
    // Busy is raised and any old error cleared before launching; every branch below lowers busy
    // again, either itself or through enterVerifiedAccount.
    accountBusy.value = true
    accountError.value = null
    scope.launch {
        // The create or sign-in call runs off the main thread and comes back as a Result, so
        // failures arrive as values, not exceptions.
        val result = withContext(Dispatchers.IO) {
            if (create) AlvovelCloudAccount.createAccount(context, typedEmail, typedPassword)
            else AlvovelCloudAccount.signIn(context, typedEmail, typedPassword)
        }
        // A failure with no message passes an empty string to friendlyError.
        result.onFailure {
            accountBusy.value = false
            accountError.value = AlvovelCloudAccount.friendlyError(it.message ?: "")
        }
        result.onSuccess { session ->
            AlvovelPrefs.of(context).edit().putString("alvovel.profile.email", session.email).apply()
            // The password is cleared after a successful call, and accountRevision is bumped so
            // anything keyed on it re-reads the account.
            password.value = ""
            accountRevision.intValue += 1
            if (session.emailVerified) {
                // runCatching turns an exception thrown by enterVerifiedAccount, such as a profile
                // download failure other than a missing profile, into a shown error instead of a
                // crash in the coroutine.
                runCatching { enterVerifiedAccount(context, viewModel, session, accountBusy, onFinished, name, step) }.onFailure {
                    accountBusy.value = false
                    accountError.value = AlvovelCloudAccount.friendlyError(it.message ?: "")
                }
            } else {
                // An unverified account stops here with the instruction message; the user goes on
                // through refreshVerification.
                accountBusy.value = false
                accountError.value = alvovelDisplayText(context, "Verification email sent. Open it, then return and press I've verified.")
            }
        }
    }
}

/** "I've verified": re-reads the account, and enters it once its email is verified. */
internal fun refreshVerification(
    scope: CoroutineScope,
    accountBusy: MutableState<Boolean>,
    accountError: MutableState<String?>,
    context: Context,
    accountRevision: MutableIntState,
    viewModel: AppViewModel,
    onFinished: () -> Unit,
    email: MutableState<String>,
    name: MutableState<String>,
    step: MutableIntState,
) {
    // Unlike continueIdentity, errors here show the exception message directly, not through
    // friendlyError, so a null message leaves no error text.
    accountBusy.value = true
    accountError.value = null
    scope.launch {
        val refreshed = withContext(Dispatchers.IO) { AlvovelCloudAccount.refreshAccount(context) }
        refreshed.onFailure {
            accountBusy.value = false
            accountError.value = it.message
        }
        refreshed.onSuccess { session ->
            accountRevision.intValue += 1
            // The email field is replaced with the address the account reports.
            email.value = session.email
            if (session.emailVerified) {
                runCatching { enterVerifiedAccount(context, viewModel, session, accountBusy, onFinished, name, step) }.onFailure {
                    accountBusy.value = false
                    accountError.value = it.message
                }
            } else {
                accountBusy.value = false
                accountError.value = alvovelDisplayText(context, "Email is not verified yet.")
            }
        }
    }
}

/**
 * A verified account with a saved profile is restored and setup ends there; a new account goes on
 * to the body profile.
 */
private suspend fun enterVerifiedAccount(
    context: Context,
    viewModel: AppViewModel,
    session: AlvovelCloudSession,
    accountBusy: MutableState<Boolean>,
    onFinished: () -> Unit,
    name: MutableState<String>,
    step: MutableIntState,
) {
    // A missing profile is matched by message text, as on the Profile screen; any other failure,
    // such as a network error, is thrown so setup never overwrites a saved profile.
    val saved = withContext(Dispatchers.IO) { AlvovelCloudAccount.downloadProfile(context) }.getOrElse {
        if (it.message?.contains("profile is not set up yet", ignoreCase = true) == true) null else throw it
    }
    // A downloaded profile is applied locally under the session email, and then
    // VerifiedAccountEntered, which holds onFinished and the busy flag, ends setup.
    if (saved != null) {
        applyCloudProfile(context, viewModel, saved, session.email)
        VerifiedAccountEntered(onFinished, accountBusy)(session.email)
    } else {
        // A blank name is prefilled with the part of the email before '@', or the whole address
        // when it has no '@'.
        if (name.value.isBlank()) name.value = session.email.substringBefore('@')
        accountBusy.value = false
        // With no saved profile, busy is lowered and setup moves on to step 1 for a new body
        // profile.
        step.intValue = 1
    }
}

/** Sends the verification mail again. */
internal fun onAccountVerify(
    scope: CoroutineScope,
    accountBusy: MutableState<Boolean>,
    accountError: MutableState<String?>,
    context: Context,
    email: MutableState<String>,
): () -> Unit = {
    accountBusy.value = true
    scope.launch {
        // Busy is lowered whatever the result; success shows the sent message followed by the
        // trimmed email, and failure shows the exception message.
        val sent = withContext(Dispatchers.IO) { AlvovelCloudAccount.resendVerification(context) }
        accountBusy.value = false
        accountError.value = sent.fold(
            onSuccess = { alvovelDisplayText(context, "Verification email sent.") + " " + email.value.trim() },
            onFailure = { it.message },
        )
    }
}

/** The Google sign-in slot: this build carries no Google sign-in, so it says so. */
internal fun onAccountSignIn(
    scope: CoroutineScope,
    accountBusy: MutableState<Boolean>,
    accountError: MutableState<String?>,
    context: Context,
): () -> Unit = {
    if (!accountBusy.value) accountError.value = alvovelDisplayText(context, "Google sign-in is not available in this build. Use your email.")
}

/** Stores the body profile step's values where the app reads them. */
internal fun saveBodyProfile(
    profile: ProfileStore,
    context: Context,
    age: MutableIntState,
    sex: MutableState<String>,
    weightKg: MutableDoubleState,
    heightCm: MutableDoubleState,
    hrMaxOverride: MutableIntState,
    unitSystem: MutableState<UnitSystem>,
) {
    // The values are copied straight across with no range checks; the unit system goes to
    // AlvovelPrefs rather than the ProfileStore.
    profile.age = age.intValue
    profile.sex = sex.value
    profile.weightKg = weightKg.doubleValue
    profile.heightCm = heightCm.doubleValue
    profile.hrMaxOverride = hrMaxOverride.intValue
    AlvovelPrefs.setUnitSystem(context, unitSystem.value)
}

/**
 * Last step: the name and the chosen source are stored, the profile goes to the signed-in account,
 * and setup finishes whatever the account answers.
 */
internal fun finishSetup(
    context: Context,
    onFinished: () -> Unit,
    scope: CoroutineScope,
    viewModel: AppViewModel,
    selectedSourceId: MutableState<String>,
    profileSyncing: MutableState<Boolean>,
    profile: ProfileStore,
    name: MutableState<String>,
) {
    // The trimmed name stored here is the same value sent in the cloud profile below.
    AlvovelPrefs.of(context).edit().putString("alvovel.profile.name", name.value.trim()).apply()
    // "No tracker yet" maps to no source, which leaves the body model on automatic.
    viewModel.setPrimaryBodySource(selectedSourceId.value, initial = true)
    // profileSyncing stays true until FinishSetupDone runs at the end of the coroutine.
    profileSyncing.value = true
    scope.launch {
        // The profile is built from the ProfileStore values saved by saveBodyProfile, plus the
        // unit system and primary source ID as stored right now; the positional arguments must
        // follow AlvovelCloudProfile's constructor order.
        val cloudProfile = AlvovelCloudProfile(
            name.value.trim(), profile.age, profile.sex, profile.weightKg, profile.heightCm, profile.trainingGoal,
            UnitPrefs.system(context).raw, profile.hrMaxOverride, viewModel.repository.sourcePolicy.value.primarySourceId,
        )
        val saved = withContext(Dispatchers.IO) {
            // With no signed-in account nothing is sent and saved is null, which setup treats as a
            // quiet finish.
            if (AlvovelCloudAccount.current(context) == null) null
            else AlvovelCloudAccount.saveProfile(context, cloudProfile)
        }
        // Only a failed save produces a notice; both null (no account) and success pass an empty
        // message.
        val message = if (saved?.isFailure == true) "Profile saved on this phone; account sync will retry later." else ""
        FinishSetupDone(onFinished, profileSyncing)(alvovelDisplayText(context, message))
    }
}

/** Setup's Health Connect connection: reads at once when access is granted, else asks for it. */
internal fun startHealthConnect(
    healthConnectAvailable: Boolean,
    context: Context,
    scope: CoroutineScope,
    hcStatus: MutableState<HealthConnectSetupStatus>,
    hcPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
    viewModel: AppViewModel,
) {
    // When Health Connect is missing the step fails at once, with no coroutine and no permission
    // request.
    if (!healthConnectAvailable) {
        hcStatus.value = HealthConnectSetupStatus.Failed(alvovelDisplayText(context, "Health Connect is not available on this device."))
        return
    }
    // Syncing is shown while the current grants are checked.
    hcStatus.value = HealthConnectSetupStatus.Syncing
    scope.launch {
        // If the permission query throws, it counts as nothing granted, so the permission request
        // is launched.
        val granted = runCatching {
            HealthConnectImporter.client(context).permissionController.getGrantedPermissions()
        }.getOrDefault(emptySet())
        // Holding any one of the importer's permissions is enough to import; otherwise the
        // launcher asks for the full set.
        if (granted.any { it in HealthConnectImporter.PERMISSIONS }) importHealthConnectForSetup(hcStatus, viewModel)
        else hcPermissionLauncher.launch(HealthConnectImporter.PERMISSIONS)
    }
}

/** What setup does with Health Connect's permission answer. */
internal fun healthConnectSetupResult(
    granted: Set<String>,
    context: Context,
    scope: CoroutineScope,
    hcStatus: MutableState<HealthConnectSetupStatus>,
    viewModel: AppViewModel,
) {
    // The same rule as startHealthConnect: at least one of the importer's permissions must be
    // granted for the import to run.
    if (granted.none { it in HealthConnectImporter.PERMISSIONS }) {
        hcStatus.value = HealthConnectSetupStatus.Failed(alvovelDisplayText(context, "Health Connect access was not granted."))
    } else {
        scope.launch { importHealthConnectForSetup(hcStatus, viewModel) }
    }
}

/**
 * Runs the Health Connect summary sync on IO, ignores the second part of its result pair, and
 * turns the summary into Failed or Connected with the view model's message.
 */
private suspend fun importHealthConnectForSetup(hcStatus: MutableState<HealthConnectSetupStatus>, viewModel: AppViewModel) {
    val (summary, _) = withContext(Dispatchers.IO) { SyncHealthConnectSummary(viewModel)() }
    val message = viewModel.healthConnectSummaryMessage(summary)
    hcStatus.value = if (summary.isFailure) HealthConnectSetupStatus.Failed(message) else HealthConnectSetupStatus.Connected(message)
}

/** Setup's Samsung Health connection: asks for access, then imports. */
internal fun connectSamsungHealth(
    scope: CoroutineScope,
    samsungStatus: MutableState<ProviderSetupStatus>,
    samsungConnector: SamsungHealthConnector,
    context: Context,
    viewModel: AppViewModel,
) {
    // Syncing is shown before connect, which may wait on the user's Samsung Health authorization.
    samsungStatus.value = ProviderSetupStatus.Syncing
    scope.launch {
        when (val result = samsungConnector.connect(context)) {
            // Only a full connection starts the import, and the status is set in the sync callback
            // from the summary's outcome.
            ConnectorResult.Connected -> viewModel.syncSamsungHealthSourceNow { summary ->
                samsungStatus.value = if (summary.isFailure) ProviderSetupStatus.Failed(summary.message)
                else ProviderSetupStatus.Connected(summary.message)
            }
            // Permission still pending is shown as a failure asking the user to tap Samsung again
            // once it is done.
            ConnectorResult.NeedsUserAuthorization -> samsungStatus.value =
                ProviderSetupStatus.Failed(alvovelDisplayText(context, "Finish Samsung Health permission, then tap Samsung again."))
            is ConnectorResult.Unavailable -> samsungStatus.value = ProviderSetupStatus.Failed(result.reason)
            is ConnectorResult.Failed -> samsungStatus.value = ProviderSetupStatus.Failed(result.reason)
        }
    }
}

/** Setup's sync of an already linked Google Health; a failed sync falls back to Health Connect. */
internal fun syncGoogleHealthCloud(
    viewModel: AppViewModel,
    providerStatus: MutableState<ProviderSetupStatus>,
    context: Context,
    hcStatus: MutableState<HealthConnectSetupStatus>,
    healthConnectAvailable: Boolean,
    scope: CoroutineScope,
    hcPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
) {
    // providerStatus tracks the Google Health sync, while hcStatus is used only by the fallback
    // below.
    providerStatus.value = ProviderSetupStatus.Syncing
    scope.launch {
        viewModel.syncGoogleHealthSourceNow { summary ->
            if (summary.isFailure) {
                providerStatus.value = ProviderSetupStatus.Failed(summary.message)
                // On a failed sync, providerStatus stays Failed and the Health Connect connection
                // starts, with its own status and possibly a permission request.
                startHealthConnect(healthConnectAvailable, context, scope, hcStatus, hcPermissionLauncher, viewModel)
            } else {
                providerStatus.value = ProviderSetupStatus.Connected(summary.message)
            }
        }
    }
}
