/*
 * Holds one hub tool's label, drawable icon, accent color, x/y position and click action.
 */
package app.alvovel.ui

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Color

internal data class HubTool(
    val label: String,
    @DrawableRes val iconRes: Int,
    val accent: Color,
    val x: Float,
    val y: Float,
    val onClick: () -> Unit,
)
