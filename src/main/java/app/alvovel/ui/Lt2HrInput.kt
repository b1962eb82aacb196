/*
 * Shows the LT2 heart-rate calibration field; its hint is a single fixed string, not passed
 * through alvovelText.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable internal fun Lt2HrInput(state: MutableState<String>) {
    CalibrationInput(alvovelText("LT2 HR","FC LT2"), state.value, "lactate bpm") { state.value = it }
}
