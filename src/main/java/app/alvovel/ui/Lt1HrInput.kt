/*
 * LT1 heart-rate calibration field in lactate bpm, labelled in English and French.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable

@Composable
internal fun Lt1HrInput(lt1Hr: String, onChange: (String) -> Unit) {
    CalibrationInput(alvovelText("LT1 HR", "FC LT1"), lt1Hr, "lactate bpm", onChange)
}
