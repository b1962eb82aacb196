/*
 * Draws a tappable chip with a freshness dot, the source name on a single line and, when known,
 * the battery percentage with a bolt while charging.
 */
package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The body source chip: a dot coloured by freshness, the source name and, when known, the battery. */
@Composable
internal fun SourceBeacon(
    batteryPct: Int?,
    charging: Boolean,
    sourceLabel: String,
    freshness: SourceBeaconFreshness,
    onClick: () -> Unit,
) {
    // The when covers every freshness value, so a new one will not compile until it has a colour;
    // these colours are the same as in SourceBeaconSheet, so the chip and the sheet agree.
    val dot = when (freshness) {
        SourceBeaconFreshness.SYNCING -> Color(0xFF38D8E5)
        SourceBeaconFreshness.FRESH -> Palette.accent
        SourceBeaconFreshness.STALE -> Color(0xFFE5A72D)
        SourceBeaconFreshness.ATTENTION -> Palette.statusCritical
        SourceBeaconFreshness.NEVER_SYNCED -> Color.White.copy(alpha = 0.36f)
    }
    // Clipped before clickable so the touch ripple keeps the rounded corners.
    Row(
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(dot))
        Text(alvovelDisplayText(sourceLabel), color = Palette.textPrimary, style = AlvovelType.footnote, maxLines = 1)
        if (batteryPct != null) {
            // At 80 while charging this shows 80% ⚡; a null battery hides the text entirely.
            Text("$batteryPct%" + if (charging) " ⚡" else "", color = Palette.textSecondary, style = AlvovelType.footnote)
        }
    }
}
