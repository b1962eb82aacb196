/*
 * Shows the confirm label of the manual workout dialog: "Add" for a new entry, "Save" when an
 * existing row is being edited.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.alvovel.data.WorkoutRow

@Composable
internal fun RowScope.ManualWorkoutDialogLabel(editing: WorkoutRow?, built: WorkoutRow?) {
    Text(
        text = alvovelDisplayText(if (editing == null) "Add" else "Save"),
        color = if (built != null) Color(0xFFFFB62E) else Color.White.copy(alpha = 0.36f),
        style = AlvovelType.body,
    )
}
