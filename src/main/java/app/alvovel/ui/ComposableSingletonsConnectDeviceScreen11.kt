package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsConnectDeviceScreen11 {
    /**
     * White at 68% alpha dims the decline option below the main action.
     */
    val notNowLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelDisplayText("Not now"),
            color = Color.White.copy(alpha = 0.68f),
        )
    }
}
