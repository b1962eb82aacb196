/*
 * Draws a small white down-arrow icon whose brightness shows whether the active module can move
 * further down.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun MoveDownIcon(activeIndex: Int, modules: List<TodayModuleId>) {
    // Alpha is 0.68 below the last index and 0.18 at it, so with four modules index 3 is dimmed.
    Icon(
        Icons.Default.ArrowDownward,
        alvovelText("Move down", "Descendre"),
        Modifier.size(17.dp),
        tint = Color.White.copy(
            alpha = if (activeIndex < modules.lastIndex) 0.68f else 0.18f,
        ),
    )
}
