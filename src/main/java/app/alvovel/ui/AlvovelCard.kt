/*
 * Draws the app's shared raised card: a full-width box clipped to an 18 dp rounded shape, filled
 * with the raised surface color and outlined by a 1 dp border in the accent at 24% alpha. The
 * caller's content is inset by the given padding and anchored top-start.
 */
package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** The shared raised card: a rounded surface with a thin border tinted by [accent]. */
@Composable
fun AlvovelCard(
    padding: Dp = 16.dp,
    accent: Color = Palette.accent,
    content: @Composable () -> Unit,
) {
    // One shape serves both the clip and the border, so the outline follows the same corners as
    // the fill.
    val shape = RoundedCornerShape(18.dp)
    Box(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Palette.surfaceRaised)
            .border(1.dp, accent.copy(alpha = 0.24f), shape)
            .padding(padding),
        contentAlignment = Alignment.TopStart,
    ) { content() }
}
