package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambda of the terms gate, created once as a plain composable lambda.
object ComposableSingletonsTermsGateKt {
    /**
     * The RowScope receiver fits a button content slot.
     */
    internal val acceptAndContinueLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = alvovelDisplayText("Accept & Continue"),
                style = AlvovelType.headline,
            )
    }
}
