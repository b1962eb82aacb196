/*
 * Keeps one exercise's prescription, which is fixed at construction, next to mutable Compose state
 * whose writes recompose any readers.
 */
package app.alvovel.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.alvovel.analytics.StrengthExerciseIntelligence
import app.alvovel.analytics.StrengthProgressionModel
import app.alvovel.data.StrengthSetRecord

/**
 * All prescription fields are optional: they default to null, planned defaults to false, and
 * commonMistakes defaults to empty.
 */
internal class ExerciseLog(
    val name: String,
    val muscle: String,
    val exerciseId: String? = null,
    val targetRepsMin: Int? = null,
    val targetRepsMax: Int? = null,
    val targetDurationSeconds: Int? = null,
    val targetRir: Int? = null,
    val prescribedSets: Int? = null,
    val restSeconds: Int? = null,
    val planned: Boolean = false,
    val instructions: String? = null,
    val commonMistakes: List<String> = emptyList(),
) {
    /**
     * A snapshot list, so adding or removing entries is observed; it starts empty.
     */
    val sets = androidx.compose.runtime.mutableStateListOf<SetEntry>()
    /**
     * Stays null until assigned.
     */
    var previous by mutableStateOf<StrengthSetRecord?>(null)
    /**
     * Starts FORMING, while intelligence starts EMPTY, until reassigned.
     */
    var progression by mutableStateOf(StrengthProgressionModel.State.FORMING)
    var intelligence by mutableStateOf(StrengthExerciseIntelligence.State.EMPTY)
}
