/*
 * Fills the food-entry fields from a scanned or typed barcode. lookupBarcode validates the
 * normalized code, marks a lookup as running, and launches one coroutine. That coroutine tries the
 * local history first, then the cloud, then Open Food Facts. Any match goes through one fill
 * helper into the shared field holders, and lookupStatus receives the message for the user.
 * lookingUp guards against overlapping lookups and is cleared when the coroutine ends.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.alvovel.nutrition.BarcodeFood
import app.alvovel.nutrition.BarcodeFoodResult
import app.alvovel.nutrition.normalizeBarcodeForLookup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Water is set to 0.0 rather than taken from the food.
 */
private fun BarcodeFood.toEntry(): NutritionEntry = NutritionEntry(
    name = name,
    serving = servingLabel,
    barcode = barcode,
    calories = calories,
    protein = proteinGrams,
    carbs = carbsGrams,
    fat = fatGrams,
    water = 0.0,
    dataSource = dataSource,
    fiber = fiberGrams,
    sugarG = sugarGrams,
    sodiumMg = sodiumMg,
)

/**
 * Looks the barcode up in order: a food logged earlier with it, the Alvovel cloud, then Open Food
 * Facts; the first match fills the fields. lookupStatus carries the outcome for the user.
 */
internal fun lookupBarcode(
    scope: CoroutineScope,
    lookingUp: MutableState<Boolean>,
    barcode: MutableState<String>,
    lookupStatus: MutableState<String?>,
    lookupLocalBarcode: suspend (String) -> NutritionEntry?,
    name: MutableState<String>,
    serving: MutableState<String>,
    calories: MutableState<String>,
    protein: MutableState<String>,
    carbs: MutableState<String>,
    fat: MutableState<String>,
    water: MutableState<String>,
    fiber: MutableState<String>,
    caffeineMg: MutableState<String>,
    sugarG: MutableState<String>,
    sodiumMg: MutableState<String>,
    foodDataSource: MutableState<String>,
    servings: MutableState<String>,
    workspaceTab: MutableState<Int>,
    context: Context,
) {
    // A lookup already in flight makes further taps do nothing until its finally block clears the
    // flag.
    if (lookingUp.value) return
    val normalized = normalizeBarcodeForLookup(barcode.value)
    // A code shorter than eight characters after normalizing is rejected before any lookup starts.
    if (normalized.length < 8) {
        lookupStatus.value = "Enter a valid barcode."
        return
    }
    lookingUp.value = true
    lookupStatus.value = "Finding food…"
    // Binds every field holder once, so local and remote matches fill the fields through the same
    // call.
    fun fill(entry: NutritionEntry) = fillFields(
        name, serving, barcode, calories, protein, carbs, fat, water, fiber,
        caffeineMg, sugarG, sodiumMg, foodDataSource, servings, workspaceTab, entry,
    )
    scope.launch {
        try {
            val local = lookupLocalMatch(lookupLocalBarcode, normalized)
            if (local != null) {
                fill(local)
                lookupStatus.value = "Found in your Alvovel history. Check the serving before adding."
                return@launch
            }
            // Only a null cloud result falls through to Open Food Facts; a NotFound or Failed
            // result from the cloud is final.
            val result = withContext(Dispatchers.IO) { lookupCloudFood(context, normalized) ?: lookupOpenFoodFacts(normalized) }
            lookupStatus.value = when (result) {
                is BarcodeFoodResult.Found -> {
                    fill(result.food.toEntry())
                    "Found. Check the serving and label values before adding."
                }
                BarcodeFoodResult.NotFound -> "Product not in the food database. Enter the label values once; Alvovel will remember it after you add it."
                is BarcodeFoodResult.Failed -> result.reason
            }
        } finally {
            // Runs after the early local return, on exceptions and on cancellation, so lookingUp
            // never stays set.
            lookingUp.value = false
        }
    }
}
