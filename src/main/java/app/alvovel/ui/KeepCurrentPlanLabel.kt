/*
 * Shows the keep-current-plan label at 62% white alpha, dimmed like the Cancel labels; it is
 * callable only inside a Row.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun RowScope.KeepCurrentPlanLabel() {
    Text(alvovelText("Keep current plan", "Garder le plan actuel"), color = Color.White.copy(alpha = 0.62f))
}
