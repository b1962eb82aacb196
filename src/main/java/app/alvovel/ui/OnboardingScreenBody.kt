/*
 * Lays out the onboarding setup screen by placing OnboardingSetupContent inside a
 * BoxWithConstraints that fills the available space. It creates no state of its own: every state
 * holder, launcher, store and manager comes from the caller and is handed on unchanged. The caller
 * therefore owns these objects, and any write made further down, such as to step or
 * selectedSourceId, reaches the caller through the same holder.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import app.alvovel.billing.BillingState
import app.alvovel.billing.AlvovelBillingManager
import app.alvovel.cloud.AlvovelCloudSession
import app.alvovel.ingest.SamsungHealthConnector

/**
 * The parameters are declared in the same order in which they are forwarded. previewMode, the two
 * availability flags, googleHealthBrokerConfigured and context are plain values rather than state
 * holders, so nothing below can change them. A different value needs a new call from the caller.
 */
@Composable
internal fun OnboardingScreenBody(
    previewMode: Boolean,
    onFinished: () -> Unit,
    cloudSession: AlvovelCloudSession?,
    step: androidx.compose.runtime.MutableIntState,
    entryChosen: MutableState<Boolean>,
    password: MutableState<String>,
    createAccount: MutableState<Boolean>,
    name: MutableState<String>,
    email: MutableState<String>,
    accepted: MutableState<Boolean>,
    age: androidx.compose.runtime.MutableIntState,
    sex: MutableState<String>,
    weightKg: MutableDoubleState,
    heightCm: MutableDoubleState,
    unitSystem: MutableState<UnitSystem>,
    hrMaxOverride: androidx.compose.runtime.MutableIntState,
    healthConnectAvailable: Boolean,
    samsungHealthAvailable: Boolean,
    billingManager: AlvovelBillingManager,
    language: MutableState<AlvovelLanguage>,
    context: android.content.Context,
    accountError: MutableState<String?>,
    accountBusy: MutableState<Boolean>,
    scope: kotlinx.coroutines.CoroutineScope,
    accountRevision: androidx.compose.runtime.MutableIntState,
    viewModel: AppViewModel,
    hcStatus: MutableState<HealthConnectSetupStatus>,
    providerStatus: MutableState<ProviderSetupStatus>,
    samsungStatus: MutableState<ProviderSetupStatus>,
    selectedSourceId: MutableState<String>,
    googleHealthBrokerConfigured: Boolean,
    hcPermissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<Set<String>, Set<String>>,
    samsungConnector: SamsungHealthConnector,
    billingState: State<BillingState>,
    coachNotificationsEnabled: MutableState<Boolean>,
    notificationPermission: androidx.activity.compose.ManagedActivityResultLauncher<String, Boolean>,
    profileSyncing: MutableState<Boolean>,
    profile: ProfileStore,
) {
        // The content lambda runs in a BoxWithConstraintsScope, which exposes the measured
        // maxWidth and maxHeight of the full-size box.
        BoxWithConstraints(Modifier.fillMaxSize()) {
    // The arguments are passed by position, and many share a type: for example password, name and
    // email are MutableState<String>, while createAccount, accepted and entryChosen are
    // MutableState<Boolean>. Reordering a parameter here or in OnboardingSetupContent would still
    // compile but would wire the wrong state, such as accepted into createAccount.
    OnboardingSetupContent(
        previewMode, onFinished, cloudSession,
        step, entryChosen,
        password, createAccount, name, email, accepted,
        age, sex, weightKg, heightCm, unitSystem, hrMaxOverride,
        healthConnectAvailable, samsungHealthAvailable, billingManager,
        language, context, accountError, accountBusy, scope,
        accountRevision, viewModel,
        hcStatus, providerStatus, samsungStatus, selectedSourceId, googleHealthBrokerConfigured,
        hcPermissionLauncher, samsungConnector, billingState,
        coachNotificationsEnabled, notificationPermission, profileSyncing, profile
    )
        }
}
