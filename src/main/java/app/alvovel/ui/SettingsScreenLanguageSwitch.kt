/*
 * Binds a two-option pill control to the language state: the selection is read with
 * settingsLanguageOf, names come from SettingsScreenLanguageLabel, and a pick goes to
 * SettingsScreenLanguageSelected, which shares the same state and context.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Two-way segmented English/Français switch.
internal class SettingsScreenLanguageSwitch(
    private val language: MutableState<AlvovelLanguage>,
    private val context: Context,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        SegmentedPillControl(
                    options = listOf(AlvovelLanguage.ENGLISH, AlvovelLanguage.FRENCH),
                    selected = settingsLanguageOf(language = language),
            labelFor = SettingsScreenLanguageLabel,
            onSelect = SettingsScreenLanguageSelected(
                context = context,
                language = language,
            ),
        )
    }
}
