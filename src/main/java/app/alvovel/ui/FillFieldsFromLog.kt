/*
 * Click action that loads a saved log into the food-entry form. On each invoke it converts the log
 * to an entry and passes that entry to fillFields. It also passes the fourteen text-field states
 * and the workspace tab state, all shared with the rest of the screen.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.NutritionLog

/**
 * Each parameter is a MutableState reference, so a write made through it is seen by every
 * composable that reads the same state.
 */
internal class FillFieldsFromLog(
    private val log: NutritionLog,
    private val nameState: MutableState<String>,
    private val servingState: MutableState<String>,
    private val barcodeState: MutableState<String>,
    private val caloriesState: MutableState<String>,
    private val proteinState: MutableState<String>,
    private val carbsState: MutableState<String>,
    private val fatState: MutableState<String>,
    private val waterState: MutableState<String>,
    private val fiberState: MutableState<String>,
    private val caffeineMgState: MutableState<String>,
    private val sugarGState: MutableState<String>,
    private val sodiumMgState: MutableState<String>,
    private val foodDataSourceState: MutableState<String>,
    private val servingsState: MutableState<String>,
    private val workspaceTabState: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Arguments are positional, and fourteen of them are MutableState<String>, so two swapped
        // fields would still compile; the entry is rebuilt from log on every click.
        fillFields(
            nameState,
            servingState,
            barcodeState,
            caloriesState,
            proteinState,
            carbsState,
            fatState,
            waterState,
            fiberState,
            caffeineMgState,
            sugarGState,
            sodiumMgState,
            foodDataSourceState,
            servingsState,
            workspaceTabState,
            log.toEntry(),
        )
    }
}
