/*
 * Holds three fixed row-scoped composable slots, two of which render the same two-language caption
 * in the caption-number style.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsUpdateAvailableSheetKt {
    /**
     * Reuses UpdateAvailableSheetLambda1 as the slot value instead of building content inline.
     */
    internal val lambda_1: @Composable RowScope.() -> Unit =
        UpdateAvailableSheetLambda1
    /**
     * Two-argument alvovelText takes English first and French second; both buttons use this same
     * caption.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit =
        {
            Text(
                text = alvovelText("Not now", "Plus tard"),
                style = AlvovelType.captionNumber,
            )
        }
    /**
     * This is a separate instance with content identical to lambda_2, so editing either caption
     * leaves the other unchanged.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit =
        {
            Text(
                text = alvovelText("Not now", "Plus tard"),
                style = AlvovelType.captionNumber,
            )
        }
}
