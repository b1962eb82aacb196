/*
 * Maps a raw temperature option to its label. Celsius and Fahrenheit raws get unit symbols, and
 * any other string gets the language-chosen Match wording.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class TemperatureLabel(
    private val language: MutableState<AlvovelLanguage>,
) : (String) -> String {
    override fun invoke(it: String): String =
        if (it == TemperatureUnit.CELSIUS.raw) "°C" else if (it == TemperatureUnit.FAHRENHEIT.raw) "°F" else choose(
            languageValue(language),
            "Match",
            "Selon le système",
        )
}
