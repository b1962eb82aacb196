/*
 * Holds shared design sizes, currently one 24 dp medium icon size.
 */
package app.alvovel.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Shared sizes of the design system. */
object AlvovelDesignTokens {
    class IconSizes(val md: Dp)

    val iconSize = IconSizes(md = 24.dp)
}
