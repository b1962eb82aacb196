package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Holds the localized "Personal memory" label as one reusable composable value, drawn in white.
 */
internal object ComposableSingletonsTransformationScreenKt16 {
    @JvmField
    val personalMemoryTitle: @Composable () -> Unit = {
        Text(
            text = alvovelText("Personal memory", "Mémoire personnelle"),
            color = Color.White,
        )
    }
}
