package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.TextStyle

// Shared composable lambda of the terms gate, created once instead of on every recomposition.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsTermsGateKt {
    /**
     * The RowScope receiver fits a button content slot; since tracked is false, the lambda is not
     * recomposed when it is passed again.
     */
    internal val lambda_1 = composableLambdaInstance(
        key = 278209793,
        tracked = false,
        block = @Composable { _: RowScope ->
            val text: String = alvovelDisplayText("Accept & Continue")
            val style: TextStyle = AlvovelType.headline
            Text(
                text = text,
                style = style,
            )
        },
    ) as Function3<RowScope, Composer, Int, Unit>
}
