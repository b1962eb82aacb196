/*
 * Picks the label for the toggle that expands a log card, reading the shared expanded flag: when
 * expanded it offers to show recent entries only, otherwise to show earlier ones.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import app.alvovel.data.NutritionLog

@Composable

internal fun RowScope.NutritionLogCardToggleLabel(
    entries: List<NutritionLog>,
    expanded: MutableState<Boolean>
) {
    // The collapsed label counts hidden entries as the list size minus 8, so 12 entries read
    // "(4)".
    val labelText = if (expanded.value) {
        alvovelDisplayText("Show recent only")
    } else {
        "${alvovelDisplayText("Show earlier entries")} (${entries.size - 8})"
    }
    Text(labelText, color = Color(0xFFB79CFF), style = nutritionText(11, FontWeight.SemiBold))
}
