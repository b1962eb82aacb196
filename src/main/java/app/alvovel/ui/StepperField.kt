/*
 * Lays out a decrement button, the value text and an increment button in one row. The buttons only
 * call the given callbacks, so the caller keeps the value, its limits and its formatting.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp

/**
 * Minus, value (with an optional unit) and plus. [label] is the spoken description of the value;
 * the visible text is only the value and unit.
 */
@Composable
fun StepperField(
    value: String,
    label: String,
    unit: String? = null,
    valueColor: Color = SettingsTextPrimary,
    onDecrement: () -> Unit,
    onIncrement: () -> Unit,
) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The two buttons carry fixed English descriptions, while the value's spoken text is taken
        // from label.
        IconButton(onClick = onDecrement) {
            Icon(Icons.Filled.Remove, contentDescription = "Decrease", tint = Palette.textSecondary)
        }
        // The value and unit are joined by a space, so 8 and kg show as 8 kg; the cleared
        // semantics then replace that text with label for screen readers.
        Text(
            if (unit == null) value else "$value $unit",
            modifier = Modifier.clearAndSetSemantics { contentDescription = label },
            color = valueColor,
            style = AlvovelType.headline,
        )
        IconButton(onClick = onIncrement) {
            Icon(Icons.Filled.Add, contentDescription = "Increase", tint = Palette.textSecondary)
        }
    }
}
