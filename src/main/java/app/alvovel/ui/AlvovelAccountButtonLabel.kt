/*
 * Shows an account button's label as centred headline text that wraps to at most two lines.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign

internal class AlvovelAccountButtonLabel(private val label: String) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            text = alvovelDisplayText(label),
            textAlign = TextAlign.Center,
            maxLines = 2,
            style = AlvovelType.headline
        )
    }
}
