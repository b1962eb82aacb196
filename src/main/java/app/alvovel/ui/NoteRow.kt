/*
 * Draws a small icon followed by footnote text, both in the same tint, as one aligned line.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/** A footnote line led by an icon in [tint]; the text says what the icon marks. */
@Composable
internal fun NoteRow(icon: ImageVector, tint: Color, text: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // The icon has no content description, since the text beside it says what it marks.
        Icon(icon, null, Modifier.size(16.dp), tint = tint)
        Text(text, color = tint, style = AlvovelType.footnote)
    }
}
