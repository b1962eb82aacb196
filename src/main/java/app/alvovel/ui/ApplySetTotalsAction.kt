package app.alvovel.ui

import androidx.compose.runtime.MutableState

/** Applies the preview in Set Totals mode with the confirmed coach tags. */
internal class ApplySetTotalsAction(
    private val onApply: (NutritionEntry, NutritionEntryMode, Set<NutritionCoachTag>) -> Unit,
    private val preview: NutritionEntry,
    private val confirmedCoachTags: MutableState<Set<NutritionCoachTag>>,
) : () -> Unit {
    override fun invoke() {
        // Tags are read when invoked, but the preview is the one captured at construction.
        onApply(preview, NutritionEntryMode.SetTotals, getConfirmedCoachTags(confirmedCoachTags))
    }
}
