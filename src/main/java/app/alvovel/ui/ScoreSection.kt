/*
 * Maps each of the three dashboard score sections to its accent colour, icon, display label and
 * domain theme through exhaustive when branches, so adding a constant forces every mapping to be
 * extended.
 */
package app.alvovel.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Whatshot
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Dashboard score sections, each with its Palette accent, icon, label and DomainTheme.
 */
enum class ScoreSection {
    CHARGE, EFFORT, REST;

    /**
     * Accent is a function while the other mappings are getter properties; all are evaluated again
     * on each access rather than cached.
     */
    fun getAccent(): Color = when (this) {
        CHARGE -> Palette.accent
        EFFORT -> Palette.strain066
        REST   -> Palette.metricPurple
    }

    val icon: ImageVector
        get() = when (this) {
            CHARGE -> Icons.Filled.Favorite
            EFFORT -> Icons.Filled.Whatshot
            REST   -> Icons.Filled.Bedtime
        }

    val label: String
        get() = when (this) {
            CHARGE -> "Recovery"
            EFFORT -> "Exertion"
            REST   -> "Sleep"
        }

    val domain: DomainTheme
        get() = when (this) {
            CHARGE -> DomainTheme.Charge
            EFFORT -> DomainTheme.Effort
            REST   -> DomainTheme.Rest
        }
}
