package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** A small section label above a group. */
@Composable
fun Overline(text: String, color: Color = Palette.textTertiary) {
    Text(text, color = color, style = AlvovelType.overline)
}
