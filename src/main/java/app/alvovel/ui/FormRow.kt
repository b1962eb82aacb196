/*
 * Lays out one settings line: a label taking the free width on the left and a caller-supplied
 * control at its natural size on the right.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A settings line: label on the left, its control trailing on the right. */
@Composable
fun FormRow(label: String, trailing: @Composable () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Because it is weighted, the label is measured after the control, so it wraps rather than
        // squeezing the control off the row.
        Text(label, modifier = Modifier.weight(1f), color = SettingsTextPrimary, style = AlvovelType.body)
        trailing()
    }
}

