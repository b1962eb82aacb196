/*
 * Renders a label in a rounded pill filled with the tone's colour at 12% opacity, with the text
 * itself in the full colour.
 */
package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/** A small label pill in its tone's colour; an outlined pill gets a border in that colour. */
@Composable
internal fun StatePill(label: String, tone: StrandTone, outlined: Boolean) {
    // One shape serves both the clip and the border, so the border follows the rounded edge.
    val shape = RoundedCornerShape(Metrics.cornerPill)
    Box(
        Modifier
            .clip(shape)
            .background(tone.color.copy(alpha = 0.12f))
            .then(if (outlined) Modifier.border(1.dp, tone.color.copy(alpha = 0.46f), shape) else Modifier)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        Text(label, color = tone.color, style = AlvovelType.captionNumber)
    }
}
