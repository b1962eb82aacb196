/*
 * Provides the rows of a lazy exercise list as a function object over LazyListScope, so it can be
 * passed wherever a LazyListScope content lambda is expected. Each call reads the current value of
 * the shared query state. It passes onPick, query and language to ExercisePickerNoMatchItem, and
 * calls onPick directly when an exercise row is tapped.
 */
package app.alvovel.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// ─────────────────────────────────────────────────────────────────────────────
// Exercise picker list — offers the typed query as an entry when no exercise
// matches it exactly, then lists the filtered exercises.
internal class StrengthScreenExercisePickerContent(
    val filtered: List<Exercise>,
    val query: MutableState<String>,
    val onPick: (Exercise) -> Unit,
    val language: AlvovelLanguage
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Only the query is trimmed, not the exercise names. For example, a query of " bench press
        // " matches an exercise named "Bench Press" and hides the extra item, while "bench" still
        // shows it.
        if (query.value.isNotBlank() && filtered.none { it.name.equals(query.value.trim(), ignoreCase = true) }) {
            scope.item { ExercisePickerNoMatchItem(onPick, query, language) }
        }
        // Rows follow the order of filtered. Because clickable comes before padding in the
        // modifier chain, taps on the padded area also trigger the pick.
        scope.items(filtered) { ex ->
            Row(
                Modifier.fillMaxWidth().clickable { onPick(ex) }
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f lets the name fill the remaining width, which keeps the upper-cased
                // muscle label at the end of the row.
                Text(ex.name, color = Color.White, style = AlvovelType.headline, modifier = Modifier.weight(1f))
                Text(
                    ex.muscle.uppercase(),
                    color = Color.White.copy(alpha = 0.44f),
                    style = AlvovelType.overline
                )
            }
        }
    }
}
