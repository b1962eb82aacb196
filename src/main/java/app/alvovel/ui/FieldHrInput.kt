/*
 * Shows a calibration field for field VO2 and writes every edit straight back into the caller's
 * string state.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable internal fun FieldVo2Input(state: MutableState<String>) {
    CalibrationInput(alvovelText("Field VO2","VO2 terrain"), state.value, alvovelText("estimate","estimation")) { state.value = it }
}
