/*
 * Maps a language to its own display name; anything other than FRENCH gives English.
 */
package app.alvovel.ui

internal object SettingsScreenLanguageLabel : (AlvovelLanguage) -> String {
    override fun invoke(language: AlvovelLanguage): String {
        return if (language == AlvovelLanguage.FRENCH) "Français" else "English"
    }
}
