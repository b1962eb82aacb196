/*
 * Builds the Settings screen from state holders remembered on entry, and hands them to helper
 * composables that read and write them. It also hosts the clear-data, scoring-guide and what's-new
 * overlays, each driven by a boolean flag. Every profile edit goes through mutate, which bumps a
 * revision that re-keys the profile form and schedules a delayed cloud upload through
 * scheduleCloudProfileSync. The unit pill goes through unitSystemChangeHandler, which stores the
 * choice and schedules the same upload. The file ends with findActivity and thin getters and
 * setters for the holders.
 */
package app.alvovel.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.alvovel.cloud.AlvovelCloudAccount
import app.alvovel.cloud.AlvovelCloudProfile
import app.alvovel.data.BodySourcePolicyStore
import app.alvovel.notif.CoachNotificationPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Settings: the account, the language, the Coach alerts, the profile form (age, sex, weight,
 * height, max heart rate, training goal), units and temperature, backup and clearing local data,
 * the scoring guide, what's new, support and donating. Every profile edit reports through
 * [onTimeChanged], so the view model recomputes what depends on the profile.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SettingsScreen(
    onOpenProfile: () -> Unit,
    onTimeChanged: () -> Unit,
) {
    val context = LocalContext.current
    // The store and the starting preference values are read once when the screen enters
    // composition. Changes made elsewhere are not picked up until it enters again.
    val profile = remember { ProfileStore.from(context) }
    val rev = remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()
    // Holds the pending profile upload, so scheduleCloudProfileSync can cancel it when a newer
    // edit arrives.
    val profileSyncJob = remember { mutableStateOf<Job?>(null) }
    val language = remember { mutableStateOf(AlvovelLanguageStore.get(context)) }
    val unitSystem = remember { mutableStateOf(UnitPrefs.system(context)) }
    // Coach prefs are read once, and the four flags below start from that snapshot.
    val coach = remember { CoachNotificationPrefs.read(context) }
    val coachNotifications = remember { mutableStateOf(coach.enabled) }
    val morningCoachNotifications = remember { mutableStateOf(coach.morning) }
    val opportunityCoachNotifications = remember { mutableStateOf(coach.opportunity) }
    val eveningCoachNotifications = remember { mutableStateOf(coach.evening) }
    // A missing temperature preference becomes an empty string rather than null, so the holder
    // stays non-nullable.
    val temperatureRaw = remember { mutableStateOf(AlvovelPrefs.of(context).getString("units.temperature", null) ?: "") }
    val backupBusy = remember { mutableStateOf(false) }
    val showClearLocalData = remember { mutableStateOf(false) }
    val showScoringGuide = remember { mutableStateOf(false) }
    val showWhatsNew = remember { mutableStateOf(false) }
    // Whether the donation nudge shows is decided once, on entry.
    val showDonationNudge = remember { mutableStateOf(DonationNudgePrefs.shouldShow(context)) }
    // The busy flag is set once a document is chosen; exportBackup and importBackup clear it and
    // toast on the main thread.
    val exportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
        if (uri != null) {
            backupBusy.value = true
            // The backup runs in the screen's coroutine scope, so leaving the screen cancels it.
            scope.launch(Dispatchers.Main) { exportBackup(context, uri, backupBusy, language) }
        }
    }
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            backupBusy.value = true
            scope.launch(Dispatchers.Main) { importBackup(context, uri, backupBusy, language) }
        }
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Each helper returns a composable lambda that is invoked at once to emit its content. The
        // account is read once on entry.
        SettingsScreenOutlinedAccountButton(onOpenProfile, remember { AlvovelCloudAccount.current(context) })()
        FormRow(alvovelText("Language", "Langue")) { SettingsScreenLanguageSwitch(language, context)() }
        CoachNotificationsContent(coachNotifications, context, morningCoachNotifications, opportunityCoachNotifications, eveningCoachNotifications)()
        // The store is plain preferences: the revision bumped by each edit redraws the form.
        key(rev.value) {
            SettingsScreenColumnContent(profile, onTimeChanged, rev, context, scope, profileSyncJob, language, unitSystem)()
        }
        // Units and temperature sit outside the keyed block, so a profile edit does not reset
        // them.
        SettingsFormSection(unitSystem, language, context, scope, profileSyncJob, profile, temperatureRaw)
        SettingsActionsContent(exportLauncher, backupBusy, importLauncher, showClearLocalData)()
        TextButton(onClick = { setShowScoringGuide(showScoringGuide, true) }) {
            Text(alvovelDisplayText("How your scores work"))
        }
        TextButton(onClick = { setShowWhatsNew(showWhatsNew, true) }) {
            Text(alvovelDisplayText("What's new"))
        }
        // The donation nudge keeps to its window and opt-out; showing it stamps the window.
        if (showDonationNudge.value) {
            // LaunchedEffect(Unit) stamps once per appearance of the nudge, not on every
            // recomposition.
            LaunchedEffect(Unit) { DonationNudgePrefs.stamp(context) }
            Text(
                alvovelText(
                    "${DonationStats.DOWNLOADS} downloads, ${DonationStats.DONORS} donors",
                    "${DonationStats.DOWNLOADS} téléchargements, ${DonationStats.DONORS} donateurs",
                ),
                color = SettingsTextTertiary, style = AlvovelType.footnote,
            )
            // Opting out stores the choice and clears the flag, so the nudge disappears at once.
            TextButton(onClick = {
                DonationNudgePrefs.optOut(context)
                showDonationNudge.value = false
            }) { Text(alvovelText("Don't ask again", "Ne plus demander")) }
        }
        TextButton(onClick = SupportEmailAction(context, language)) { Text(alvovelText("Email support", "Écrire au soutien")) }
        TextButton(onClick = {
            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(DonationStats.DONATE_URL))) }
        }) { Text(alvovelText("Donate", "Faire un don")) }
    }

    // The overlays are composed after the Column, and each one appears only while its flag is
    // true. Each dismiss helper is handed that flag.
    if (showClearLocalData.value) {
        AlertDialog(
            onDismissRequest = SettingsScreenDismissClearLocalData(showClearLocalData),
            confirmButton = { SettingsScreenClearLocalDataButton(context, showClearLocalData, language)() },
            dismissButton = { SettingsScreenClearLocalDataTextButton(showClearLocalData)() },
            title = ComposableSingletonsSettingsScreen.eraseDataTitle,
            text = ComposableSingletonsSettingsScreen.eraseDataMessage,
            containerColor = Palette.surfaceRaised,
        )
    }
    if (showScoringGuide.value) {
        Dialog(
            onDismissRequest = SettingsScreenDismissScoringGuide(showScoringGuide),
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) { SettingsScreenScoringGuideHost(showScoringGuide)() }
    }
    if (showWhatsNew.value) {
        ModalBottomSheet(
            onDismissRequest = SettingsScreenDismissWhatsNew(showWhatsNew),
            containerColor = Palette.surfaceRaised,
        ) { SettingsScreenWhatsNewSheetHost(showWhatsNew)() }
    }
}

/**
 * The one path of every profile edit on the Settings surface: the change is written to the store,
 * the revision is bumped, the change is reported and the profile is queued for the cloud upload.
 */
internal fun mutate(
    onProfileChanged: () -> Unit,
    rev: MutableState<Int>,
    context: Context,
    scope: CoroutineScope,
    profileSyncJob: MutableState<Job?>,
    profile: ProfileStore,
    change: () -> Unit,
) {
    // The change is stored first, so both the form rebuilt by the rev bump and the listener behind
    // onProfileChanged see the new value.
    change()
    rev.value = rev.value + 1
    onProfileChanged()
    // Scheduling comes last. The upload reads the profile only when its delay ends, not now.
    scheduleCloudProfileSync(context, scope, profileSyncJob, profile)
}

/**
 * Uploads the profile to the cloud account a moment after the last edit; a newer edit replaces a
 * pending upload. Without a signed-in account nothing is sent.
 */
internal fun scheduleCloudProfileSync(
    context: Context,
    scope: CoroutineScope,
    profileSyncJob: MutableState<Job?>,
    profile: ProfileStore,
) {
    // When signed out, the function returns before touching profileSyncJob, so any pending job is
    // left as it is.
    if (AlvovelCloudAccount.current(context) == null) return
    // Cancelling the pending job before launching a new one collapses bursts of edits. For
    // example, three edits 0.5 s apart give a single upload 1.5 s after the last one.
    profileSyncJob.value?.cancel()
    profileSyncJob.value = scope.launch {
        delay(1_500)
        // Values are read after the delay, so the upload carries the latest edit's profile rather
        // than the one that started the job. The name comes from preferences, not from
        // ProfileStore.
        val upload = AlvovelCloudProfile(
            name = AlvovelPrefs.of(context).getString("alvovel.profile.name", null),
            age = profile.age,
            sex = profile.sex,
            weightKg = profile.weightKg,
            heightCm = profile.heightCm,
            trainingGoal = profile.trainingGoal,
            unitSystem = UnitPrefs.system(context).raw,
            hrMaxOverride = profile.hrMaxOverride,
            primarySourceId = BodySourcePolicyStore.read(context).primarySourceId,
        )
        // Only the save moves to the IO dispatcher. The delay and the profile reads run in the
        // scope's own context.
        withContext(Dispatchers.IO) { AlvovelCloudAccount.saveProfile(context, upload) }
    }
}

/**
 * The unit pill's choice: the leading empty option and metric select metric, imperial selects
 * imperial; the choice is stored and the profile queued for the cloud upload.
 */
internal fun unitSystemChangeHandler(
    context: Context,
    scope: CoroutineScope,
    profileSyncJob: MutableState<Job?>,
    profile: ProfileStore,
    unitSystem: MutableState<UnitSystem>,
): (String) -> Unit {
    // Every selection updates the holder, writes the preference and schedules the upload, in that
    // order.
    val onUnitSystem: (UnitSystem) -> Unit = {
        UnitSystemChangeHandler(unitSystem)(it)
        AlvovelPrefs.setUnitSystem(context, it)
        scheduleCloudProfileSync(context, scope, profileSyncJob, profile)
    }
    // Any raw value other than imperial's takes the metric path, including the default option and
    // unknown strings.
    return { raw -> if (raw == UnitSystem.IMPERIAL.raw) SelectImperialUnits(onUnitSystem)(raw) else SelectMetricUnits(onUnitSystem)(raw) }
}

internal fun currentUnitSystemRaw(unitSystem: MutableState<UnitSystem>): String = unitSystem.value.raw

/**
 * choose picks the English or French text by language. Any raw value that is neither metric nor
 * imperial is labelled Default.
 */
internal fun unitSystemPickerLabel(raw: String, language: AlvovelLanguage): String = when (raw) {
    UnitSystem.METRIC.raw -> choose(language, "Metric", "Métrique")
    UnitSystem.IMPERIAL.raw -> choose(language, "Imperial", "Impérial")
    else -> choose(language, "Default", "Par défaut")
}

/** The Activity behind a (possibly wrapped) context, or null. */
internal fun findActivity(context: Context): Activity? {
    // Walks the baseContext chain and returns the first Activity found. A chain ending at a
    // non-wrapper base, as an application context does, gives null.
    var current = context
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

// Reads and writes of the Settings screen's state holders, as its pieces call them.
internal fun languageValue(language: MutableState<AlvovelLanguage>): AlvovelLanguage = language.value
/**
 * languageValue, getLanguage and settingsLanguageOf all return the same holder's current value and
 * can be used interchangeably.
 */
internal fun getLanguage(language: MutableState<AlvovelLanguage>): AlvovelLanguage = language.value
internal fun setShowClearLocalData(showClearLocalData: MutableState<Boolean>, value: Boolean) { showClearLocalData.value = value }
internal fun setShowScoringGuide(showScoringGuide: MutableState<Boolean>, value: Boolean) { showScoringGuide.value = value }
internal fun setShowWhatsNew(showWhatsNew: MutableState<Boolean>, value: Boolean) { showWhatsNew.value = value }
internal fun setTemperatureRawValue(temperatureRaw: MutableState<String>, value: String) { temperatureRaw.value = value }
internal fun settingsLanguageOf(language: MutableState<AlvovelLanguage>): AlvovelLanguage = language.value
internal fun setSettingsLanguage(language: MutableState<AlvovelLanguage>, value: AlvovelLanguage) { language.value = value }
/**
 * coachNotificationsValue and settingsCoachNotificationsOf read the same flag.
 */
internal fun coachNotificationsValue(coachNotifications: MutableState<Boolean>): Boolean = coachNotifications.value
internal fun settingsCoachNotificationsOf(coachNotifications: MutableState<Boolean>): Boolean = coachNotifications.value
/**
 * These coach setters change only the holder and write no preference themselves.
 */
internal fun setSettingsCoachNotifications(coachNotifications: MutableState<Boolean>, value: Boolean) { coachNotifications.value = value }
internal fun settingsMorningCoachNotificationsOf(morningCoachNotifications: MutableState<Boolean>): Boolean = morningCoachNotifications.value
internal fun setSettingsMorningCoachNotifications(morningCoachNotifications: MutableState<Boolean>, value: Boolean) { morningCoachNotifications.value = value }
internal fun setOpportunityCoachValue(opportunityCoachNotifications: MutableState<Boolean>, value: Boolean) { opportunityCoachNotifications.value = value }
internal fun setEveningCoachValue(eveningCoachNotifications: MutableState<Boolean>, value: Boolean) { eveningCoachNotifications.value = value }
