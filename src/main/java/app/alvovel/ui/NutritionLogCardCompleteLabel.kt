/*
 * Shows the label for a nutrition log card's completion toggle: a complete log offers "Reopen" in
 * dimmed white, and an open log offers "Mark complete" in green.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable

internal fun RowScope.NutritionLogCardCompleteLabel(logComplete: Boolean) {
    val labelText = alvovelDisplayText(if (logComplete) "Reopen" else "Mark complete")
    Text(
        labelText,
        color = if (logComplete) Color.White.copy(alpha = 0.68f) else Color(0xFF36E39D),
        style = nutritionText(11, FontWeight.Bold)
    )
}
