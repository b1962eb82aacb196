package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsConnectDeviceScreen10 {
    /**
     * Teal label used as the primary action for opening Google Health.
     */
    val openGoogleHealthLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelDisplayText("Open Google Health"),
            color = Color(0xFF76E8D0),
        )
    }
}
