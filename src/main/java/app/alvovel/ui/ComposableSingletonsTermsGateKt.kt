package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

// Shared composable lambda of the terms gate, created once as a plain composable lambda.
object ComposableSingletonsTermsGateKt {
    /**
     * The RowScope receiver fits a button content slot.
     */
    internal val acceptAndContinueLabel: @Composable RowScope.() -> Unit = {
            val text: String = alvovelDisplayText("Accept & Continue")
            val style: TextStyle = AlvovelType.headline
            Text(
                text = text,
                style = style,
            )
    }
}
