/*
 * Turns hiding the scoring guide into a () -> Unit callback through setShowScoringGuide.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class SettingsScreenDismissScoringGuide(private val showScoringGuide: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setShowScoringGuide(showScoringGuide, false)
}
