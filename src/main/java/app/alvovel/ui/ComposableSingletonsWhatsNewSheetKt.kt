/*
 * Supplies two fixed composable pieces: a close icon with no receiver and a row-scoped continue
 * label. Each builds its string with the single-argument alvovelDisplayText.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsWhatsNewSheetKt {
    /**
     * Having no receiver lets it fill any plain composable slot. The contentDescription gives
     * screen readers a label, and the tint comes from ReleaseText rather than Palette.
     */
    internal val closeIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = alvovelDisplayText("Close"),
                modifier = Modifier.size(20.dp),
                tint = ReleaseText,
            )
        }
    /**
     * The RowScope receiver restricts it to row-scoped slots, such as a Material3 button's
     * content.
     */
    internal val continueLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = alvovelDisplayText("Continue to Alvovel"),
                style = AlvovelType.headline,
            )
        }
}
