/*
 * Persists the chosen app language in private shared preferences. It also mirrors that language in
 * one process-wide StateFlow, which every observe caller shares.
 */
package app.alvovel.ui

import android.content.Context
import android.content.res.Configuration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.Locale

object AlvovelLanguageStore {
    private const val FILE = "alvovel_language"
    private const val KEY = "language"
    private val current = MutableStateFlow(AlvovelLanguage.ENGLISH)

    /**
     * Reads preferences on every call and leaves the shared flow untouched.
     */
    fun get(context: Context): AlvovelLanguage {
        val raw = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, null)
        return AlvovelLanguage.fromRaw(raw)
    }

    fun set(context: Context, language: AlvovelLanguage) {
        // The flow updates first so observers react at once, and apply then writes the preference
        // in the background.
        current.value = language
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY, language.raw)
            .apply()
    }

    fun observe(context: Context): StateFlow<AlvovelLanguage> {
        // Refreshes the shared flow from storage before returning a read-only view, so an early
        // observer does not see only the initial ENGLISH value.
        current.value = get(context)
        return current.asStateFlow()
    }

    fun localizedContext(context: Context): Context {
        val locale = Locale.forLanguageTag(get(context).languageTag)
        // Copies the configuration so the passed context keeps its own locale, and the layout
        // direction follows the chosen locale.
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(locale)
        return context.createConfigurationContext(config)
    }
}
