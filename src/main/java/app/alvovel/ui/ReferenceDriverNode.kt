/*
 * Pairs label and value text with a vector icon and an accent color, and is visible only within
 * this file.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

private data class ReferenceDriverNode(
    val label: String,
    val value: String,
    val icon: ImageVector,
    val accent: Color,
)
