/*
 * Provides two row-scoped labels in the caption-number style, each built from one display string.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsWorkoutStartKt {
    /**
     * Single-argument alvovelDisplayText, unlike the two-language alvovelText used elsewhere.
     */
    internal val openLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = alvovelDisplayText("Open"),
                style = AlvovelType.captionNumber,
            )
        }
    /**
     * Shares openLabel's style and differs only in its string, so a style change must be made in
     * both.
     */
    internal val endLabel: @Composable RowScope.() -> Unit =
        {
            Text(
                text = alvovelDisplayText("End"),
                style = AlvovelType.captionNumber,
            )
        }
}
