/*
 * Renders a settings column with two rows, measurement system and temperature, each a segmented
 * pill control with an empty first option followed by two unit values. Unit-system picks go
 * through a handler given the context, coroutine scope, profile store and shared profile sync job.
 * Temperature picks only receive the context and the raw temperature string.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

@Composable internal fun SettingsFormSection(unitSystem: MutableState<UnitSystem>, language: MutableState<AlvovelLanguage>, context: Context, scope: CoroutineScope, profileSyncJob: MutableState<Job?>, profile: ProfileStore, temperatureRaw: MutableState<String>) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // The label lambda is remembered once but reads language.value on each call, so labels
        // follow language changes without rebuilding it.
        FormRow(
            label = alvovelText(alvovelDisplayText("Measurement system"), "Système de mesure"),
            trailing = {
                SegmentedPillControl(
                    options = listOf("", UnitSystem.METRIC.raw, UnitSystem.IMPERIAL.raw),
                    selected = currentUnitSystemRaw(unitSystem),
                    labelFor = remember { { raw: String -> unitSystemPickerLabel(raw, language.value) } },
                    onSelect = unitSystemChangeHandler(context, scope, profileSyncJob, profile, unitSystem)
                )
            }
        )
        RowDivider()
        // Selection reads temperatureRaw.value directly, unlike the unit row, which derives its
        // selection from unitSystem through a helper.
        FormRow(
            label = alvovelText(alvovelDisplayText("Temperature"), "Température"),
            trailing = {
                SegmentedPillControl(
                    options = listOf("", TemperatureUnit.CELSIUS.raw, TemperatureUnit.FAHRENHEIT.raw),
                    selected = temperatureRaw.value,
                    // Remembered once; the current language is read on every call.
                    labelFor = remember { TemperatureLabel(language) },
                    onSelect = TemperatureChange(context, temperatureRaw)
                )
            }
        )
    }
}
