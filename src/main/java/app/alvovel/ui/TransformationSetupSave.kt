/*
 * Builds a transformation config from the current setup state when invoked and hands it to the
 * save callback. Goal, weeks, days and the cloud-learning flag are read at call time, so the
 * latest edits are what gets saved.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.alvovel.analytics.TransformationEngine
import java.time.LocalDate

internal class TransformationSetupSave(
    private val onSave: (TransformationStore.Config) -> Unit,
    private val existing: TransformationStore.Config?,
    private val weightKg: Double,
    private val goal: MutableState<TransformationEngine.Goal>,
    private val weeks: MutableIntState,
    private val days: MutableIntState,
    private val cloudLearning: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onSave(
            TransformationStore.Config(
                true,
                goal.value,
                existing?.startDate ?: LocalDate.now(),
                weeks.intValue,
                days.intValue,
                existing?.baselineWeightKg ?: weightKg,
                cloudLearning.value,
            ),
        )
    }
}
