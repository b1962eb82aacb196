/*
 * Click action that adds the tag to the confirmed set when it is absent and removes it when it is
 * present.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class ToggleCoachTagAction(
    private val tag: NutritionCoachTag,
    private val confirmedCoachTagsState: MutableState<Set<NutritionCoachTag>>,
) : () -> Unit {
    override fun invoke() {
        // Set plus and minus return new sets, so the state gets a fresh value, and toggling twice
        // restores the original set.
        confirmedCoachTagsState.value =
            if (tag in confirmedCoachTagsState.value) {
                confirmedCoachTagsState.value - tag
            } else {
                confirmedCoachTagsState.value + tag
            }
    }
}
