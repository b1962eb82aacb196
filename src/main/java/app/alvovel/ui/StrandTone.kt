package app.alvovel.ui

import androidx.compose.ui.graphics.Color

/**
 * Semantic colour mapping from a tone to its palette colour.
 */
enum class StrandTone(val color: Color) {
    /**
     * Each tone fixes its colour from Palette once, when the enum initialises.
     */
    Neutral(Palette.textSecondary),
    Accent(Palette.accent),
    Positive(Palette.statusPositive),
    Warning(Palette.statusWarning),
    Critical(Palette.statusCritical),
}
