/*
 * Click action that appends a saved log to the current meal and then switches the workspace tab
 * state to 1.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.NutritionLog

internal class AddLogToMealAction(
    private val log: NutritionLog,
    private val mealItemsState: MutableState<List<NutritionEntry>>,
    private val workspaceTabState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Appending builds a new list, so the state receives a new value; the same log can be
        // added more than once.
        mealItemsState.value = mealItemsState.value + log.toEntry()
        workspaceTabState.value = 1
    }
}
