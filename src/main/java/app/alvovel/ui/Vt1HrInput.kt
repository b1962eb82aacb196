/*
 * VT1 heart-rate calibration field in CPET bpm, labelled in English and French.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable

@Composable
internal fun Vt1HrInput(vt1Hr: String, onChange: (String) -> Unit) {
    CalibrationInput(alvovelText("VT1 HR", "FC VT1"), vt1Hr, "CPET bpm", onChange)
}
