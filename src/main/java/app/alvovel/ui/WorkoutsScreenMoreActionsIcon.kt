/*
 * Supplies an 18 dp icon in the tertiary text color, with its accessibility label taken from the
 * two-language alvovelText.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * English is the first argument and French the second; the icon shows no text, so screen readers
 * rely on this description.
 */
internal val WorkoutsScreenMoreActionsIcon: @Composable () -> Unit =
    {
        Icon(
            imageVector = Icons.Filled.MoreVert,
            contentDescription = alvovelText("Workout actions", "Actions de l'entraînement"),
            modifier = Modifier.size(18.dp),
            tint = Palette.textTertiary,
        )
    }
