/*
 * VO2max field in ml/kg/min, whose one label is not passed through alvovelText.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable

@Composable
internal fun VO2MaxInput(vo2: String, onChange: (String) -> Unit) {
    CalibrationInput("VO2max", vo2, "ml/kg/min", onChange)
}
