/*
 * Provides the strength screen's icon and placeholder content as composable lambdas held on the
 * object. Each icon gets its contentDescription from alvovelDisplayText and a white tint. The
 * delete, remove and edit icons are dimmed by alpha, while the close icon stays fully opaque. The
 * set-row icons are 15 dp, the exercise remove icon is 17 dp and the template delete icon is 16
 * dp.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Shared composable lambdas of the strength screen, created once instead of on every recomposition.
object ComposableSingletonsStrengthScreenKt {
    internal val deleteTemplateIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = alvovelDisplayText("Delete template"),
            tint = Color.White.copy(alpha = 0.42f),
            modifier = Modifier.size(16.dp),
        )
    }

    /**
     * No size modifier is given, so Icon keeps its default size.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = alvovelDisplayText("Close"),
            tint = Color.White,
        )
    }

    /**
     * Reuses the Close vector of closeIcon with its own description, so screen readers can tell
     * the two actions apart.
     */
    internal val removeExerciseIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = alvovelDisplayText("Remove exercise"),
            tint = Color.White.copy(alpha = 0.48f),
            modifier = Modifier.size(17.dp),
        )
    }

    /**
     * At 0.52 alpha, the edit icon is slightly brighter than the delete icons at 0.42.
     */
    internal val editSetIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = alvovelDisplayText("Edit set"),
            tint = Color.White.copy(alpha = 0.52f),
            modifier = Modifier.size(15.dp),
        )
    }

    internal val deleteSetIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = alvovelDisplayText("Delete set"),
            tint = Color.White.copy(alpha = 0.42f),
            modifier = Modifier.size(15.dp),
        )
    }

    /**
     * No color is passed, so the color comes from AlvovelType.body or the slot's content color.
     */
    internal val exerciseSearchPlaceholder: @Composable () -> Unit = {
        Text(
            text = alvovelDisplayText("Search or name an exercise"),
            style = AlvovelType.body,
        )
    }
}
