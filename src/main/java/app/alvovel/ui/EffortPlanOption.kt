/*
 * Immutable value pairing label, zone and result text with an accent Color.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

internal data class EffortPlanOption(
    val label: String,
    val zone: String,
    val result: String,
    val accent: Color,
)
