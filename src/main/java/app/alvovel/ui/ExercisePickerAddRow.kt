/*
 * Draws a clickable row that offers the typed query as a new exercise. The click and the label
 * both read query.value at that moment and trim it, so the shown name and the picked name match.
 * The Exercise built on click always gets "Other" as its second argument.
 */
package app.alvovel.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ExercisePickerAddRow(
    private val onPick: (Exercise) -> Unit,
    private val query: MutableState<String>,
    private val language: AlvovelLanguage,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onPick(Exercise(query.value.trim(), "Other")) }
                .padding(horizontal = 20.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // choose picks the string for the current language; a query of " squat " shows "Add
            // squat".
            Text(
                choose(language, "Add ${query.value.trim()}", "Ajouter ${query.value.trim()}"),
                color = Palette.chargeColor,
                style = AlvovelType.headline,
            )
        }
    }
}
