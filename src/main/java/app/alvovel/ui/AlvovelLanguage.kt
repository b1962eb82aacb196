/*
 * Maps stored language names to language tags, falling back to English.
 */
package app.alvovel.ui

enum class AlvovelLanguage(val raw: String, val languageTag: String) {
    ENGLISH("english", "en"),
    FRENCH("french", "fr");

    companion object {
        /**
         * Null or unknown input, such as "german", yields ENGLISH.
         */
        fun fromRaw(raw: String?): AlvovelLanguage = entries.find { it.raw == raw } ?: ENGLISH
    }
}
