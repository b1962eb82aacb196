package app.alvovel.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Shared composable lambda of the today workspace, created once instead of on every recomposition.
object ComposableSingletonsTodayWorkspaceKt {
    /**
     * Unlike the other singletons, this uses alvovelText with both the English and French strings
     * given inline, rather than alvovelDisplayText.
     */
    internal val doneIcon: @Composable () -> Unit = {
        // The tint is a fixed ARGB color with full alpha, so it ignores the theme's content
        // color.
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = alvovelText("Done", "Terminé"),
            tint = Color(0xFF55E6DC),
        )
    }
}
