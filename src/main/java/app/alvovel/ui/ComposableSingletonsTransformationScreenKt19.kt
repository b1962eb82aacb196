package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Row content for the confirmation step of permanent deletion, drawn in the same colour as the
 * delete actions.
 */
internal object ComposableSingletonsTransformationScreenKt19 {
    @JvmField
    val confirmDeletionLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelText("Confirm permanent deletion", "Confirmer la suppression définitive"),
            color = Color(4294937222L),
        )
    }
}
