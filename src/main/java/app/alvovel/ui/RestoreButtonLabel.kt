/*
 * Row-scoped composable button label whose text follows busy, so it recomposes whenever busy
 * changes.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class RestoreButtonLabel(
    private val busy: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(row: RowScope) {
        // Shows "Restoring..." while busy is true, otherwise the restore prompt, always in the
        // accent colour.
        Text(alvovelDisplayText(if (busy.value) "Restoring..." else "Restore recent summaries"), color = Palette.accent)
    }
}
