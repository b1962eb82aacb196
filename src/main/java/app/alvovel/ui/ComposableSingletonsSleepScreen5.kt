package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The tertiary colour and subhead style make this weaker than the Delete action beside it.
 */
internal val cancelSleepDeleteLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = alvovelText(alvovelDisplayText("Cancel"), "Annuler"),
        color = Palette.textTertiary,
        style = AlvovelType.subhead,
    )
}
