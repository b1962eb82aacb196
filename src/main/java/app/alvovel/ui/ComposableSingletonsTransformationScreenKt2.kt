package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Row content for confirming a Transformation reset, in the same colour as the delete actions, set
 * apart from normal actions.
 */
internal object ComposableSingletonsTransformationScreenKt2 {
    @JvmField
    val confirmResetLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelText("Confirm Transformation reset", "Confirmer la réinitialisation Transformation"),
            color = Color(4294937222L),
        )
    }
}
