/*
 * Draws a row of tab-role pills, one per option, and highlights the option equal to `selected`. A
 * tap only calls onSelect, and this control keeps no state. The caller owns the selection, so the
 * highlight moves only when the caller passes the new value back in.
 */
package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * One pill per option, the selected one filled with the accent. A selected value outside the
 * options leaves every pill unfilled.
 */
@Composable
fun <T> SegmentedPillControl(
    options: List<T>,
    selected: T,
    labelFor: (T) -> String,
    onSelect: (T) -> Unit,
) {
    // One pill shape clips both the inset track and each pill, so the filled pill's corners match
    // the track's.
    val shape = RoundedCornerShape(Metrics.cornerPill)
    Row(
        modifier = Modifier.clip(shape).background(Palette.surfaceInset).padding(Metrics.space2),
        horizontalArrangement = Arrangement.spacedBy(Metrics.space2),
    ) {
        // Each option is compared by equals, so duplicate options equal to `selected` are all
        // highlighted.
        options.forEach { option ->
            val isSelected = option == selected
            Box(
                modifier = Modifier
                    .clip(shape)
                    .background(if (isSelected) Palette.accent else Color.Transparent)
                    .selectable(selected = isSelected, role = Role.Tab) { onSelect(option) }
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                Text(
                    labelFor(option),
                    color = if (isSelected) Palette.surfaceBase else Palette.textSecondary,
                    style = AlvovelType.footnote,
                )
            }
        }
    }
}
