package app.alvovel.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Each field holds one composable lambda created once and reused, so callers pass the same
 * instance on every recomposition instead of allocating a new one.
 */
object ComposableSingletonsAppRootKt {
    /**
     * The integer key identifies this lambda to the Compose runtime and must stay unique within
     * the object; false marks the lambda as not tracked for recomposition.
     */
    internal var signalsTabIcon: @Composable (Modifier, Color) -> Unit = composableLambdaInstance(
        -413686504,
        false,
        @Composable { modifier: Modifier, tint: Color ->
            AlvovelHorizonSignalsIcon(modifier = modifier, tint = tint)
        }
    ) as @Composable (Modifier, Color) -> Unit

    internal var exertionTabIcon: @Composable (Modifier, Color) -> Unit = composableLambdaInstance(
        -311209511,
        false,
        @Composable { modifier: Modifier, tint: Color ->
            AlvovelHorizonExertionIcon(modifier = modifier, tint = tint)
        }
    ) as @Composable (Modifier, Color) -> Unit

    internal var sleepTabIcon: @Composable (Modifier, Color) -> Unit = composableLambdaInstance(
        -208732518,
        false,
        @Composable { modifier: Modifier, tint: Color ->
            AlvovelHorizonSleepIcon(modifier = modifier, tint = tint)
        }
    ) as @Composable (Modifier, Color) -> Unit

    internal var longevityTabIcon: @Composable (Modifier, Color) -> Unit = composableLambdaInstance(
        -106255525,
        false,
        @Composable { modifier: Modifier, tint: Color ->
            AlvovelHorizonLongevityIcon(modifier = modifier, tint = tint)
        }
    ) as @Composable (Modifier, Color) -> Unit

    /**
     * Snackbar host content: 14 dp side and 8 dp vertical inset, corners of 8 dp, and a container
     * colour whose alpha byte 0xF2 gives about 95% opacity (242 of 255).
     */
    internal var snackbar: @Composable (SnackbarData) -> Unit = composableLambdaInstance(
        -132202831,
        false,
        @Composable { data: SnackbarData ->
            Snackbar(
                snackbarData = data,
                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                shape = RoundedCornerShape(8.dp),
                containerColor = Color(0xF20B1A27),
                contentColor = Color.White,
                actionColor = Color(0xFF6DE7E1)
            )
        }
    ) as @Composable (SnackbarData) -> Unit
}
