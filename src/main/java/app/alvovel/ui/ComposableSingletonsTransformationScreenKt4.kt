package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Row content for the save action, showing only the localized label in the colour the sync row
 * also uses.
 */
internal object ComposableSingletonsTransformationScreenKt4 {
    @JvmField
    val saveLabel: @Composable RowScope.() -> Unit = {
        Text(text = alvovelText("Save", "Enregistrer"), color = Color(4285722583L))
    }
}
