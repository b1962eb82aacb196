package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/** Chip spec: label/value text plus its accent color. */
private data class CapacityChipSpec(val label: String, val value: String, val accent: Color)
