/*
 * Row-scoped composable button label that reads busy, so its text recomposes as busy changes.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class VerifiedButtonLabel(
    private val busy: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(row: RowScope) {
        // Shows "Checking..." while busy, otherwise the confirmation text, with no colour
        // override.
        Text(alvovelDisplayText(if (busy.value) "Checking..." else "I've verified"))
    }
}
