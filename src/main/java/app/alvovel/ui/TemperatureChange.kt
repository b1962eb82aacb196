/*
 * Handles a temperature pick: it stores the raw string in shared state, then saves
 * TemperatureUnit.fromRaw of it to AlvovelPrefs.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class TemperatureChange(
    private val context: Context,
    private val temperatureRaw: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setTemperatureRawValue(temperatureRaw, it)
        AlvovelPrefs.setTemperatureUnit(context, TemperatureUnit.fromRaw(it))
    }
}
