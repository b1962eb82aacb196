/*
 * Click action that passes the current meal name, items and confirmed coach tags to the save
 * callback, then sets the status to "saved".
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class SaveMealAction(
    private val onSaveMeal: (String, List<NutritionEntry>, Set<NutritionCoachTag>) -> Unit,
    private val savedMealNameState: MutableState<String>,
    private val mealItemsState: MutableState<List<NutritionEntry>>,
    private val confirmedCoachTagsState: MutableState<Set<NutritionCoachTag>>,
    private val savedMealStatusState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        onSaveMeal(
            savedMealNameState.value,
            mealItemsState.value,
            confirmedCoachTagsState.value,
        )
        // This runs only after onSaveMeal returns, so if the callback throws, the status stays
        // unchanged.
        savedMealStatusState.value = "saved"
    }
}
