/*
 * Builds every piece of state the onboarding flow needs and passes it all to OnboardingScreenBody,
 * which owns the layout and actions. Initial values come from stored profile, prefs, unit,
 * language and notification settings, so re-entering the flow resumes from what is saved. Form
 * fields use rememberSaveable and survive recreation, while the password, errors, busy flags and
 * setup statuses use plain remember and are lost on recreation. The Health Connect permission
 * launcher forwards its result to healthConnectSetupResult, and the billing manager is tied to a
 * DisposableEffect.
 */
package app.alvovel.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.lifecycle.viewmodel.compose.viewModel
import app.alvovel.billing.AlvovelBillingManager
import app.alvovel.cloud.AlvovelCloudAccount
import app.alvovel.ingest.HealthConnectImporter
import app.alvovel.ingest.ProviderBrokerConfig
import app.alvovel.ingest.ProviderId
import app.alvovel.ingest.SamsungGatewayState
import app.alvovel.notif.CoachNotificationPrefs

/**
 * First-run setup after the terms: holds every state the onboarding screen hoists, starting from
 * what is already stored, and hands them to [OnboardingScreenBody]. In [previewMode] nothing is saved.
 */
@Composable
internal fun AlvovelOnboarding(onFinished: () -> Unit, previewMode: Boolean = false) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val viewModel: AppViewModel = viewModel()
    val profile = remember { ProfileStore.from(context) }
    val prefs = remember { AlvovelPrefs.of(context) }

    val step = rememberSaveable(init = StepStateFactory)
    val entryChosen = rememberSaveable(init = EntryChosenState)
    // Plain remember keeps the password out of saved instance state, so it is cleared if the
    // activity is recreated.
    val password = remember(calculation = PasswordStateFactory)
    val createAccount = rememberSaveable(init = CreateAccountState)
    // Name and email start from stored prefs, or from an empty string when nothing is stored.
    val name = rememberSaveable { mutableStateOf(prefs.getString("alvovel.profile.name", null) ?: "") }
    val email = rememberSaveable { mutableStateOf(prefs.getString("alvovel.profile.email", null) ?: "") }
    val accepted = rememberSaveable { mutableStateOf(false) }
    val age = rememberSaveable { mutableIntStateOf(profile.age) }
    val sex = rememberSaveable { mutableStateOf(profile.sex) }
    val weightKg = rememberSaveable { mutableDoubleStateOf(profile.weightKg) }
    val heightCm = rememberSaveable { mutableDoubleStateOf(profile.heightCm) }
    val unitSystem = rememberSaveable { mutableStateOf(UnitPrefs.system(context)) }
    val hrMaxOverride = rememberSaveable { mutableIntStateOf(profile.hrMaxOverride) }
    // Language is not saveable; on recreation it is read again from the store.
    val language = remember { mutableStateOf(AlvovelLanguageStore.get(context)) }
    val selectedSourceId = rememberSaveable(init = SelectedSourceIdStateFactory)

    val accountError = remember { mutableStateOf<String?>(null) }
    val accountBusy = remember { mutableStateOf(false) }
    val accountRevision = remember { mutableIntStateOf(0) }
    // Re-read whenever an account call bumps the revision.
    val cloudSession = remember(accountRevision.intValue) { AlvovelCloudAccount.current(context) }
    val profileSyncing = remember { mutableStateOf(false) }

    // Availability is checked once when the flow enters composition and is not re-checked later.
    val healthConnectAvailable = remember { HealthConnectImporter.sdkStatus(context) == HealthConnectClient.SDK_AVAILABLE }
    val samsungConnector = remember(calculation = AppViewModelSamsungHealthConnectorFactory)
    // Any state other than Unavailable counts as available, including when authorization is still
    // required.
    val samsungHealthAvailable = remember { samsungConnector.connectionState(context) !is SamsungGatewayState.Unavailable }
    val googleHealthBrokerConfigured = remember { ProviderBrokerConfig.isConfigured(ProviderId.GOOGLE_HEALTH_FITBIT) }
    val hcStatus = remember { mutableStateOf<HealthConnectSetupStatus>(HealthConnectSetupStatus.Idle) }
    val providerStatus = remember { mutableStateOf<ProviderSetupStatus>(ProviderSetupStatus.Idle) }
    val samsungStatus = remember { mutableStateOf<ProviderSetupStatus>(ProviderSetupStatus.Idle) }
    // The set of granted permissions goes straight to healthConnectSetupResult, which updates
    // hcStatus.
    val hcPermissionLauncher = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract()) { granted ->
        healthConnectSetupResult(granted, context, scope, hcStatus, viewModel)
    }

    val billingManager = remember { AlvovelBillingManager(context) }
    // Keyed on the manager instance, and the returned disposable handles teardown when the flow
    // leaves composition.
    DisposableEffect(billingManager) { AppRootBillingDisposable(billingManager) }
    val billingState = billingManager.state.collectAsState()

    // Starts from the stored coach notification preference.
    val coachNotificationsEnabled = remember { mutableStateOf(CoachNotificationPrefs.read(context).enabled) }
    // The coach checks the grant itself before posting, so the answer needs no handling here.
    val notificationPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }

    OnboardingScreenBody(
        previewMode = previewMode,
        onFinished = onFinished,
        cloudSession = cloudSession,
        step = step,
        entryChosen = entryChosen,
        password = password,
        createAccount = createAccount,
        name = name,
        email = email,
        accepted = accepted,
        age = age,
        sex = sex,
        weightKg = weightKg,
        heightCm = heightCm,
        unitSystem = unitSystem,
        hrMaxOverride = hrMaxOverride,
        healthConnectAvailable = healthConnectAvailable,
        samsungHealthAvailable = samsungHealthAvailable,
        billingManager = billingManager,
        language = language,
        context = context,
        accountError = accountError,
        accountBusy = accountBusy,
        scope = scope,
        accountRevision = accountRevision,
        viewModel = viewModel,
        hcStatus = hcStatus,
        providerStatus = providerStatus,
        samsungStatus = samsungStatus,
        selectedSourceId = selectedSourceId,
        googleHealthBrokerConfigured = googleHealthBrokerConfigured,
        hcPermissionLauncher = hcPermissionLauncher,
        samsungConnector = samsungConnector,
        billingState = billingState,
        coachNotificationsEnabled = coachNotificationsEnabled,
        notificationPermission = notificationPermission,
        profileSyncing = profileSyncing,
        profile = profile,
    )
}
