/*
 * Shows the sex setting as a segmented pill control over SEX_OPTIONS, with labels in the current
 * language, and stores the chosen option's tag in the profile through mutate.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class SettingsSexContent(
    private val profile: ProfileStore,
    private val languageState: MutableState<AlvovelLanguage>,
    private val onProfileChanged: () -> Unit,
    private val revState: MutableState<Int>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val profileSyncJobState: MutableState<Job?>,
) {
    @Composable
    operator fun invoke() {
        val options = SEX_OPTIONS
        // If profile.sex matches no option tag, the first option is shown as selected, but the
        // stored value is left as it is.
        val selected = options.firstOrNull { it.tag == profile.sex } ?: options[0]
        // The remembered label lambda reads languageState.value on each call, so it keeps up with
        // language changes; any tag other than "female" or "nonbinary" is labelled Male.
        SegmentedPillControl(
            options = options,
            selected = selected,
            labelFor = remember {
                { option: SexOption ->
                    when (option.tag) {
                        "female" -> choose(languageState.value, "Female", "Femme")
                        "nonbinary" -> choose(languageState.value, "Other", "Autre")
                        else -> choose(languageState.value, "Male", "Homme")
                    }
                }
            },
            onSelect = { option ->
                mutate(onProfileChanged, revState, context, scope, profileSyncJobState, profile) {
                    // The tag is stored unchanged, so on the next composition it matches the same
                    // option in the lookup above.
                    profile.sex = option.tag
                }
            },
        )
    }
}
