/*
 * Shows a calibration field for field heart rate and copies each edit into the caller's state.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable internal fun FieldHrInput(state: MutableState<String>) {
    CalibrationInput(alvovelText("Field HR","FC terrain"), state.value, alvovelText("threshold bpm","seuil bpm")) { state.value = it }
}
