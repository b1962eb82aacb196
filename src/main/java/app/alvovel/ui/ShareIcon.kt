/*
 * Draws a text glyph as an icon, converting the Dp size to sp through the current screen density.
 */
package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp

/** A glyph drawn as text at the given size, used as a small icon inside a button. */
@Composable
internal fun ShareIcon(text: String, size: Dp) {
    Text(text, fontSize = with(LocalDensity.current) { size.toSp() })
}
