package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The critical status colour marks this as the destructive action.
 */
internal val deleteSleepLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = alvovelText(alvovelDisplayText("Delete"), "Supprimer"),
        color = Palette.statusCritical,
        style = AlvovelType.headline,
    )
}
