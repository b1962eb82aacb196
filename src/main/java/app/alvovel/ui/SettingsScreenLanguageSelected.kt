/*
 * Handles a language pick: sets the screen state, saves the choice through AlvovelLanguageStore,
 * then recreates the activity found for the context; a null result from findActivity skips the
 * recreation.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class SettingsScreenLanguageSelected(
    private val context: Context,
    private val language: MutableState<AlvovelLanguage>,
) : (AlvovelLanguage) -> Unit {
    override fun invoke(selected: AlvovelLanguage) {
        setSettingsLanguage(language = language, value = selected)
        AlvovelLanguageStore.set(context = context, language = selected)
        // Recreate the activity so the new language is applied everywhere.
        (findActivity(context = context))?.recreate()
    }
}
