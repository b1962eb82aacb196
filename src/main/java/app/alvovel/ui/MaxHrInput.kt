/*
 * Max heart-rate calibration field in bpm, labelled in English and French.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable

@Composable
internal fun MaxHrInput(maxHr: String, onChange: (String) -> Unit) {
    CalibrationInput(alvovelText("Max HR", "FC max"), maxHr, "bpm", onChange)
}
