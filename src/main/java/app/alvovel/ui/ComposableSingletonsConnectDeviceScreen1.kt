package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsConnectDeviceScreen1 {
    /**
     * Amber text, set apart from the teal accent used for the plain Google Health button.
     */
    val delayedUploadLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelDisplayText("Wearable upload delayed? Open Google Health"),
            color = Color(0xFFFFC45B),
            style = AlvovelType.captionNumber,
        )
    }
}
