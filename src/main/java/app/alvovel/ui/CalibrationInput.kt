/*
 * Shows a single-line numeric text field that hands every edit to the caller and displays whatever
 * string the caller passes back. The caller therefore owns both the text and its parsing.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

/** A numeric calibration field: label above, unit after the raw text the user typed. */
@Composable
fun CalibrationInput(label: String, value: String, unit: String, onChange: (String) -> Unit) {
    // The field keeps no text of its own. If onChange does not feed the new string back into
    // value, typed characters disappear on the next recomposition. The Decimal keyboard is only an
    // input hint, so callers still parse the raw text themselves.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        suffix = { Text(unit, style = AlvovelType.caption) },
        textStyle = AlvovelType.body,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true,
    )
}
