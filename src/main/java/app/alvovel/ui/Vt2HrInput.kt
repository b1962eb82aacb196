/*
 * VT2 heart-rate field in CPET bpm, with English and French label text.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable

@Composable
internal fun Vt2HrInput(vt2Hr: String, onChange: (String) -> Unit) {
    CalibrationInput(alvovelText("VT2 HR", "FC VT2"), vt2Hr, "CPET bpm", onChange)
}
