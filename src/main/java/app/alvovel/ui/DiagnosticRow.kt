/*
 * Lays out one label and its value as a full-width row, the label on the left in secondary color
 * and the value right-aligned in the number caption style.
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** One label/value line of the owner diagnostics cards. */
@Composable
fun DiagnosticRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = Palette.textSecondary, style = AlvovelType.footnote)
        // The weight gives the value whatever width the label leaves. A long value therefore wraps
        // against the right edge while the label keeps its own width, and top alignment keeps the
        // first lines level.
        Text(
            value,
            modifier = Modifier.weight(1f),
            color = Palette.textPrimary,
            style = AlvovelType.captionNumber,
            textAlign = TextAlign.End,
        )
    }
}
