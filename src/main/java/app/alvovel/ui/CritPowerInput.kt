package app.alvovel.ui

import androidx.compose.runtime.Composable

/**
 * Label is passed through alvovelText for two languages; "watts" is the unit shown.
 */
@Composable
internal fun CritPowerInput(cp: String, onChange: (String) -> Unit) {
    CalibrationInput(alvovelText("Crit Power", "Puissance critique"), cp, "watts", onChange)
}
