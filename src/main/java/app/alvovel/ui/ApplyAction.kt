/*
 * Chooses what the apply button saves from the workspace tab: tab 1 sends all meal items as one
 * batch, and any other tab adds the single preview entry; both paths also pass the confirmed coach
 * tags.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

/** On the meal tab saves all meal items; otherwise adds the single preview entry. */
internal class ApplyAction(
    private val onApplyMeal: (List<NutritionEntry>, Set<NutritionCoachTag>) -> Unit,
    private val onApply: (NutritionEntry, NutritionEntryMode, Set<NutritionCoachTag>) -> Unit,
    private val preview: NutritionEntry,
    private val workspaceTab: MutableState<Int>,
    private val mealItems: MutableState<List<NutritionEntry>>,
    private val confirmedCoachTags: MutableState<Set<NutritionCoachTag>>,
) : () -> Unit {
    override fun invoke() {
        // The tab, meal items and tags are fetched on each invoke, not at construction, so every
        // press uses the states as they are at that moment.
        if (getWorkspaceTab(workspaceTab) == 1) {
            onApplyMeal(getMealItems(mealItems), getConfirmedCoachTags(confirmedCoachTags))
        } else {
            onApply(preview, NutritionEntryMode.Add, getConfirmedCoachTags(confirmedCoachTags))
        }
    }
}
