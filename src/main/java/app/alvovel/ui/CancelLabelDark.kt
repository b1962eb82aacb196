/*
 * Shows a Cancel label with the same text and color as CancelLabel; the RowScope receiver limits
 * calls to inside a Row.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun RowScope.CancelLabelDark() {
    Text(alvovelText("Cancel", "Annuler"), color = Color.White.copy(alpha = 0.62f))
}
