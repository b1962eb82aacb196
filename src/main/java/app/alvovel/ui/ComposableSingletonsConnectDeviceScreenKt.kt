/*
 * Holds the connect screen's text pieces as composable lambdas kept in object fields. Each lambda
 * is therefore created once and reused on every recomposition. Each one passes its English string
 * through alvovelDisplayText before drawing it.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** The connect screen's labels and titles, each created once. */
internal object ComposableSingletonsConnectDeviceScreenKt {
    /**
     * The RowScope receiver fits a Material3 button's content slot; the amber colour sets the
     * delay notice apart from the teal action label.
     */
    val delayedUploadLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelDisplayText("Wearable upload delayed? Open Google Health"),
            color = Color(0xFFFFC45B),
            style = AlvovelType.captionNumber,
        )
    }

    /**
     * No receiver, unlike the labels, so it fits a plain composable slot.
     */
    val liveHeartRateTitle: @Composable () -> Unit = {
        Text(
            text = alvovelDisplayText("Turn on live heart rate"),
            color = Color.White,
            style = AlvovelType.headline,
        )
    }

    val openGoogleHealthLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelDisplayText("Open Google Health"),
            color = Color(0xFF76E8D0),
        )
    }

    /**
     * White at 68% alpha gives the dismiss choice less weight than the teal action.
     */
    val notNowLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelDisplayText("Not now"),
            color = Color.White.copy(alpha = 0.68f),
        )
    }
}
