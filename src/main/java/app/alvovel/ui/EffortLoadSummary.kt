/*
 * Holds a titled summary with subtitle, value, badge and accent color.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

private data class EffortLoadSummary(
    val title: String,
    val subtitle: String,
    val value: String,
    val badge: String,
    val accent: Color,
)
