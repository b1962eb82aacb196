package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class LanguageSelectionHandler(
    private val context: Context,
    private val languageState: MutableState<AlvovelLanguage>
) : (AlvovelLanguage) -> Unit {
    /**
     * Updates the UI state first, then persists the choice through AlvovelLanguageStore.
     */
    override fun invoke(selectedLanguage: AlvovelLanguage) {
        languageState.value = selectedLanguage
        AlvovelLanguageStore.set(context, selectedLanguage)
    }
}
