/*
 * Keeps the app root's composable lambdas in one object, so each is built once and the same
 * instance is reused. There are four tab icon lambdas, each taking a modifier and tint color, and
 * one lambda that renders a snackbar for a given SnackbarData.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletonsAppRootKt {
    /**
     * Every tab icon passes the caller's modifier and tint through unchanged, so size and color
     * are decided wherever the lambda is invoked.
     */
    internal var signalsTabIcon: @Composable (Modifier, Color) -> Unit = { modifier: Modifier, tint: Color ->
        AlvovelHorizonSignalsIcon(modifier = modifier, tint = tint)
    }

    internal var exertionTabIcon: @Composable (Modifier, Color) -> Unit = { modifier: Modifier, tint: Color ->
        AlvovelHorizonExertionIcon(modifier = modifier, tint = tint)
    }

    internal var sleepTabIcon: @Composable (Modifier, Color) -> Unit = { modifier: Modifier, tint: Color ->
        AlvovelHorizonSleepIcon(modifier = modifier, tint = tint)
    }

    internal var longevityTabIcon: @Composable (Modifier, Color) -> Unit = { modifier: Modifier, tint: Color ->
        AlvovelHorizonLongevityIcon(modifier = modifier, tint = tint)
    }

    /**
     * Color literals are ARGB, so the 0xF2 alpha leaves the container slightly see-through, while
     * the action color is fully opaque.
     */
    internal var snackbar: @Composable (SnackbarData) -> Unit = { data: SnackbarData ->
        Snackbar(
            snackbarData = data,
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
            shape = RoundedCornerShape(8.dp),
            containerColor = Color(0xF20B1A27),
            contentColor = Color.White,
            actionColor = Color(0xFF6DE7E1)
        )
    }
}
