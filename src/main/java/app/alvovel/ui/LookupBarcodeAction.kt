/*
 * Bundles the barcode dialog's state holders and lookup dependencies into a no-argument handler
 * that hands them all to lookupBarcode when invoked. The constructor only stores references, so
 * nothing runs until invoke, and the states themselves rather than their current values are passed
 * on.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Starts the barcode lookup for the entered barcode, using the local database, the Alvovel cloud
 * and Open Food Facts, and fills the dialog fields from the result.
 */
internal class LookupBarcodeAction(
    private val scope: CoroutineScope,
    private val lookingUp: MutableState<Boolean>,
    private val barcode: MutableState<String>,
    private val lookupStatus: MutableState<String?>,
    private val lookupLocalBarcode: suspend (String) -> NutritionEntry?,
    private val name: MutableState<String>,
    private val serving: MutableState<String>,
    private val calories: MutableState<String>,
    private val protein: MutableState<String>,
    private val carbs: MutableState<String>,
    private val fat: MutableState<String>,
    private val water: MutableState<String>,
    private val fiber: MutableState<String>,
    private val caffeineMg: MutableState<String>,
    private val sugarG: MutableState<String>,
    private val sodiumMg: MutableState<String>,
    private val foodDataSource: MutableState<String>,
    private val servings: MutableState<String>,
    private val workspaceTab: MutableState<Int>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // The arguments are positional, so their order must match lookupBarcode's parameter list;
        // many share the MutableState<String> type, so a swapped pair would still compile and fill
        // the wrong field.
        lookupBarcode(
            scope, lookingUp, barcode,
            lookupStatus, lookupLocalBarcode, name, serving, calories,
            protein, carbs, fat, water, fiber,
            caffeineMg, sugarG, sodiumMg, foodDataSource,
            servings, workspaceTab, context,
        )
    }
}
