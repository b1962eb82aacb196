package app.alvovel.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.alvovel.notif.CoachNotificationPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Settings: a way back to the profile, the language, the Coach alerts and the profile form (age,
 * sex, weight, height, max heart rate, training goal). Every profile edit reports through
 * [onTimeChanged], so the view model recomputes what depends on the profile.
 */
@Composable
internal fun SettingsScreen(
    onOpenProfile: () -> Unit,
    onTimeChanged: () -> Unit,
) {
    val context = LocalContext.current
    val profile = remember { ProfileStore.from(context) }
    val rev = remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()
    val profileSyncJob = remember { mutableStateOf<Job?>(null) }
    val language = remember { mutableStateOf(AlvovelLanguageStore.get(context)) }
    val unitSystem = remember { mutableStateOf(UnitPrefs.system(context)) }
    val coach = remember { CoachNotificationPrefs.read(context) }
    val coachNotifications = remember { mutableStateOf(coach.enabled) }
    val morningCoachNotifications = remember { mutableStateOf(coach.morning) }
    val opportunityCoachNotifications = remember { mutableStateOf(coach.opportunity) }
    val eveningCoachNotifications = remember { mutableStateOf(coach.evening) }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onOpenProfile) { Text(alvovelText("Profile", "Profil")) }
        FormRow(alvovelText("Language", "Langue")) { SettingsScreenLanguageSwitch(language, context)() }
        CoachNotificationsContent(coachNotifications, context, morningCoachNotifications, opportunityCoachNotifications, eveningCoachNotifications)()
        // The store is plain preferences: the revision bumped by each edit redraws the form.
        key(rev.value) {
            SettingsScreenColumnContent(profile, onTimeChanged, rev, context, scope, profileSyncJob, language, unitSystem)()
        }
    }
}

/**
 * The one path of every profile edit on the Settings surface: the change is written to the store,
 * the revision is bumped and the change is reported. The cloud profile upload that [context],
 * [scope], [profileSyncJob] and [profile] served has no call in this build, so the profile stays
 * on the phone.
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
    change()
    rev.value = rev.value + 1
    onProfileChanged()
}

/** The Activity behind a (possibly wrapped) context, or null. */
internal fun findActivity(context: Context): Activity? {
    var current = context
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

// Reads and writes of the Settings screen's state holders, as its pieces call them.
internal fun settingsLanguageOf(language: MutableState<AlvovelLanguage>): AlvovelLanguage = language.value
internal fun setSettingsLanguage(language: MutableState<AlvovelLanguage>, value: AlvovelLanguage) { language.value = value }
internal fun coachNotificationsValue(coachNotifications: MutableState<Boolean>): Boolean = coachNotifications.value
internal fun settingsCoachNotificationsOf(coachNotifications: MutableState<Boolean>): Boolean = coachNotifications.value
internal fun setSettingsCoachNotifications(coachNotifications: MutableState<Boolean>, value: Boolean) { coachNotifications.value = value }
internal fun settingsMorningCoachNotificationsOf(morningCoachNotifications: MutableState<Boolean>): Boolean = morningCoachNotifications.value
internal fun setSettingsMorningCoachNotifications(morningCoachNotifications: MutableState<Boolean>, value: Boolean) { morningCoachNotifications.value = value }
internal fun setOpportunityCoachValue(opportunityCoachNotifications: MutableState<Boolean>, value: Boolean) { opportunityCoachNotifications.value = value }
internal fun setEveningCoachValue(eveningCoachNotifications: MutableState<Boolean>, value: Boolean) { eveningCoachNotifications.value = value }
