/*
 * Shows ScoringGuideScreen and wires its onClose to setShowScoringGuide with false, so closing it
 * clears showScoringGuide.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The full-screen "Scoring guide" host. */
internal class SettingsScreenScoringGuideHost(private val showScoringGuide: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        ScoringGuideScreen(onClose = { setShowScoringGuide(showScoringGuide, false) })
    }
}
