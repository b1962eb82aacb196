/*
 * Row-scoped composable button label that reads busy, so its text recomposes whenever busy
 * changes.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ResendButtonLabel(
    private val busy: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(row: RowScope) {
        // Shows "Sending..." while busy is true, otherwise the resend prompt, always in the accent
        // colour.
        Text(alvovelDisplayText(if (busy.value) "Sending..." else "Resend verification email"), color = Palette.accent)
    }
}
