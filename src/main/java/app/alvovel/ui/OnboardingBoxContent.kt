/*
 * Renders the onboarding flow: a welcome screen first, then a numbered sequence of setup steps
 * with a header and footer around them. The class keeps the screen's state holders and reads them
 * through delegated properties. It passes the holders themselves, not their current values, to
 * handler objects, so a handler can write back into the same state that drives the next
 * recomposition. Which screen appears depends only on whether an entry choice has been made and on
 * the current step index. The footer's continue and busy flags are worked out from that same
 * shared state.
 */
package app.alvovel.ui

import android.content.Context

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.alvovel.billing.BillingState
import app.alvovel.billing.AlvovelBillingManager
import app.alvovel.cloud.AlvovelCloudSession
import app.alvovel.ingest.SamsungHealthConnector

import kotlinx.coroutines.CoroutineScope

/**
 * Works as a composable function that takes the BoxWithConstraintsScope, so a caller can pass an
 * instance wherever that lambda type is expected. Every constructor value is captured once, and
 * the UI is rebuilt from them on each invoke.
 */
internal class OnboardingBoxContent(
	private val previewMode: Boolean,
	private val onFinished: () -> Unit,
	private val cloudSession: AlvovelCloudSession?,
	private val stepState: MutableIntState,
	private val entryChosenState: MutableState<Boolean>,
	private val passwordState: MutableState<String>,
	private val createAccountState: MutableState<Boolean>,
	private val nameState: MutableState<String>,
	private val emailState: MutableState<String>,
	private val acceptedState: MutableState<Boolean>,
	private val ageState: MutableIntState,
	private val sexState: MutableState<String>,
	private val weightKgState: MutableDoubleState,
	private val heightCmState: MutableDoubleState,
	private val unitSystemState: MutableState<UnitSystem>,
	private val hrMaxOverrideState: MutableIntState,
	private val healthConnectAvailable: Boolean,
	private val samsungHealthAvailable: Boolean,
	private val billingManager: AlvovelBillingManager,
	private val languageState: MutableState<AlvovelLanguage>,
	private val context: Context,
	private val accountErrorState: MutableState<String?>,
	private val accountBusyState: MutableState<Boolean>,
	private val scope: CoroutineScope,
	private val accountRevisionState: MutableIntState,
	private val viewModel: AppViewModel,
	private val hcStatusState: MutableState<HealthConnectSetupStatus>,
	private val providerStatusState: MutableState<ProviderSetupStatus>,
	private val samsungStatusState: MutableState<ProviderSetupStatus>,
	private val selectedSourceIdState: MutableState<String>,
	private val googleHealthBrokerConfigured: Boolean,
	private val hcPermissionLauncher: ManagedActivityResultLauncher<Set<String>, Set<String>>,
	private val samsungConnector: SamsungHealthConnector,
	private val billingStateState: State<BillingState>,
	private val coachNotificationsEnabledState: MutableState<Boolean>,
	private val notificationPermission: ManagedActivityResultLauncher<String, Boolean>,
	private val profileSyncingState: MutableState<Boolean>,
	private val profile: ProfileStore,
) : @Composable (BoxWithConstraintsScope) -> Unit {
	// Each delegate reads its holder's value when the property is accessed, so reading these
	// inside invoke subscribes the composition to changes in them.
	private val step by stepState
	private val entryChosen by entryChosenState
	private val password by passwordState
	private val createAccount by createAccountState
	private val name by nameState
	private val email by emailState
	private val accepted by acceptedState
	private val age by ageState
	private val sex by sexState
	private val weightKg by weightKgState
	private val heightCm by heightCmState
	private val unitSystem by unitSystemState
	private val hrMaxOverride by hrMaxOverrideState
	private val language by languageState
	private val accountError by accountErrorState
	private val accountBusy by accountBusyState
	private val hcStatus by hcStatusState
	private val providerStatus by providerStatusState
	private val samsungStatus by samsungStatusState
	private val selectedSourceId by selectedSourceIdState
	// This is the only read-only State here, so nothing in this class writes the billing state.
	private val billingState by billingStateState
	private val coachNotificationsEnabled by coachNotificationsEnabledState
	private val profileSyncing by profileSyncingState

	@Composable
	override fun invoke(boxScope: BoxWithConstraintsScope) = with(boxScope) {
		// The 720.dp limit is strict: a 700.dp box gives true and a 720.dp box gives false. Only
		// the welcome step receives this flag.
		val compactHeight = maxHeight < 720.dp
		AlvovelSetupBackground()
		// The outer column is capped at 600.dp wide and centred at the top. It keeps clear of the
		// system bars, so the header, scrolling body and footer line up on wide screens.
		Column(
			modifier = Modifier
				.widthIn(max = 600.dp)
				.fillMaxSize()
				.align(Alignment.TopCenter)
				.statusBarsPadding()
				.navigationBarsPadding()
				.padding(horizontal = 22.dp, vertical = 18.dp),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.Start,
		) {
			// The header, including progress, appears only after the user picks create-account or
			// sign-in on the welcome screen.
			if (entryChosen) {
				AlvovelSetupHeader(
					step = step,
					showProgress = alvovelSetupShowsProgress(step, createAccount, previewMode),
					previewMode = previewMode,
					onFinished = onFinished,
				)
			}
			// weight(1f) gives this scrolling column whatever height the header and footer leave.
			// Content taller than that scrolls, and shorter content is centred vertically.
			Column(
				modifier = Modifier
					.weight(1f)
					.fillMaxWidth()
					.verticalScroll(rememberScrollState())
					.padding(top = 18.dp, bottom = 16.dp),
				verticalArrangement = Arrangement.Center,
				horizontalAlignment = Alignment.Start,
			) {
				// Until an entry choice is made, the step index is ignored and the welcome screen
				// appears. The two choice handlers receive entryChosenState, so either one can
				// move the flow into the steps.
				if (!entryChosen) {
					AlvovelWelcomeStep(
						language = language,
						compactHeight = compactHeight,
						onLanguageChanged = LanguageSelectionHandler(context, languageState),
						onCreateAccount = OnboardingChooseCreateAccount(createAccountState, entryChosenState, accountErrorState),
						onSignIn = OnboardingChooseSignIn(createAccountState, entryChosenState, accountErrorState),
					)
				} else when (step) {
					// When no cloud session exists, the verification email is null and verified is
					// false. The submit, Google sign-in and verification handlers all share
					// accountBusyState and accountErrorState, which feed the footer's busy flag
					// and the error shown here.
					0 -> AlvovelAccountStep(
						name = name,
						onNameChanged = OnboardingNameChange(nameState),
						email = email,
						onEmailChanged = OnboardingEmailChange(emailState),
						accepted = accepted,
						onAcceptedChanged = OnboardingAcceptedChange(acceptedState),
						createAccount = createAccount,
						onCreateAccountChanged = OnboardingCreateAccountChange(createAccountState, accountErrorState),
						password = password,
						onPasswordChanged = OnboardingPasswordChange(passwordState),
						verificationEmail = cloudSession?.email,
						isEmailVerified = cloudSession?.emailVerified == true,
						isLoading = accountBusy,
						error = accountError,
						onSubmit = ScopedRefreshVerificationAction(scope, accountBusyState, accountErrorState, context, accountRevisionState, viewModel, onFinished, emailState, nameState, stepState),
						onSignInWithGoogle = onAccountSignIn(scope, accountBusyState, accountErrorState, context),
						onCheckVerification = onAccountVerify(scope, accountBusyState, accountErrorState, context, emailState),
					)

					// Body measurements are held in the metric holders, weightKg and heightCm. The
					// unit system is a separate state passed alongside them.
					1 -> AlvovelBodyProfileStep(
						age = age,
						onAgeChanged = AgeChangeHandler(ageState),
						sex = sex,
						onSexChanged = SexChangeHandler(sexState),
						weightKg = weightKg,
						onWeightChanged = WeightChangeHandler(weightKgState),
						heightCm = heightCm,
						onHeightChanged = HeightChangeHandler(heightCmState),
						unitSystem = unitSystem,
						onUnitSystemChanged = UnitSystemChangeHandler(unitSystemState),
						hrMaxOverride = hrMaxOverride,
						onHrMaxOverrideChanged = OnboardingHrMaxOverrideChange(hrMaxOverrideState),
					)

					// The source-selection and connect handlers get the same status holders that
					// this step displays. A status they set to Syncing also counts toward the
					// footer's busy flag.
					2 -> AlvovelWearableSourceStep(
						healthConnectAvailable = healthConnectAvailable,
						healthConnectStatus = hcStatus,
						googleHealthStatus = providerStatus,
						samsungHealthStatus = samsungStatus,
						samsungHealthAvailable = samsungHealthAvailable,
						selectedSourceId = selectedSourceId,
						previewMode = previewMode,
						onSelectSource = OnboardingSourceSelected(previewMode, context, googleHealthBrokerConfigured, selectedSourceIdState, viewModel, providerStatusState, hcStatusState, healthConnectAvailable, scope, hcPermissionLauncher, samsungStatusState, samsungConnector),
						onConnectHealthConnect = OnboardingStartHealthConnect(healthConnectAvailable, context, scope, hcStatusState, hcPermissionLauncher, viewModel),
						onConnectGoogleHealth = OnboardingGoogleHealthConnect(context, googleHealthBrokerConfigured, viewModel, providerStatusState, hcStatusState, healthConnectAvailable, scope, hcPermissionLauncher),
						onConnectSamsungHealth = OnboardingSamsungConnect(scope, samsungStatusState, samsungConnector, context, viewModel),
					)

					// Both trial actions go through the billing manager, and this screen shows the
					// billing state it exposes.
					3 -> AlvovelTrialStep(
						billingState = billingState,
						onStartTrial = OnboardingPurchaseBasePlan(context, billingManager),
						onContinueFree = OnboardingRefreshBilling(billingManager),
					)

					else -> AlvovelDailyLoopStep(
						notificationsOn = coachNotificationsEnabled,
						onNotificationsChanged = OnboardingCoachNotificationToggle(context, previewMode, notificationPermission, coachNotificationsEnabledState),
					)
				}
			}
			// canContinue is true whenever the user is signing in rather than creating an account.
			// When creating an account it is true only after acceptance, and this gate applies to
			// every step, not just the account step.
			val canContinue = !createAccount || accepted
			val busy = hcStatus is HealthConnectSetupStatus.Syncing ||
				providerStatus is ProviderSetupStatus.Syncing ||
				samsungStatus is ProviderSetupStatus.Syncing ||
				accountBusy ||
				profileSyncing
			// On the account step the primary label follows the sign-in / verification state
			if (entryChosen) AlvovelSetupFooter(
				step = step,
				canContinue = canContinue,
				busy = busy,
				primaryLabelOverride = if (step != 0) null else if (!previewMode && (cloudSession == null || !cloudSession.emailVerified)) if (cloudSession != null) alvovelText(alvovelDisplayText("I've verified"), "J'ai vérifié") else if (createAccount) alvovelText(alvovelDisplayText("Create account"), "Créer un compte") else alvovelText(alvovelDisplayText("Sign in"), "Se connecter") else alvovelText(alvovelDisplayText("Continue"), "Continuer"),
				onPrimary = ContinueSetupAction(cloudSession, previewMode, context, onFinished, stepState, scope, accountBusyState, accountErrorState, accountRevisionState, viewModel, emailState, nameState, createAccountState, passwordState, profile, ageState, sexState, weightKgState, heightCmState, hrMaxOverrideState, unitSystemState, selectedSourceIdState, profileSyncingState),
				onBack = StepBackAction(stepState, entryChosenState, accountErrorState, passwordState),
				previewMode = previewMode,
			)
		}
	}
}
