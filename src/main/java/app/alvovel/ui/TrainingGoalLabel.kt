/*
 * Maps a stored training goal key to its display name in the current language.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class TrainingGoalLabel(private val language: MutableState<AlvovelLanguage>) : (String) -> String {
    /**
     * Any unrecognised key, including an empty one, falls back to General, while "endurance" reads
     * the same in both languages.
     */
    override fun invoke(goal: String): String = when (goal) {
        "endurance" -> "Endurance"
        "hybrid" -> choose(language.value, "Hybrid", "Hybride")
        "strength" -> choose(language.value, "Strength", "Musculation")
        else -> choose(language.value, "General", "Général")
    }
}
