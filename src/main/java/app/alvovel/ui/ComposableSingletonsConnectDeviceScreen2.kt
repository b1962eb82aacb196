package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal object ComposableSingletonsConnectDeviceScreen2 {
    /**
     * A plain composable slot with no RowScope receiver, styled as a headline title.
     */
    val liveHeartRateTitle: @Composable () -> Unit = {
        Text(
            text = alvovelDisplayText("Turn on live heart rate"),
            color = Color.White,
            style = AlvovelType.headline,
        )
    }
}
