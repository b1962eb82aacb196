package app.alvovel.ui

import android.content.Context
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Settings: a way back to the profile and the profile form (age, sex, weight, height, max heart
 * rate, training goal). Every edit reports through [onTimeChanged], so the view model recomputes
 * what depends on the profile.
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
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        TextButton(onClick = onOpenProfile) { Text(alvovelText("Profile", "Profil")) }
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
