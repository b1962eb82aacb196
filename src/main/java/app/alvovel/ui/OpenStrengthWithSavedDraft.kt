/*
 * Saves the draft to persistent storage, clears the in-memory pending draft, then opens the
 * strength screen.
 */
package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableState

private fun openStrengthWithSavedDraft(
    context: Context,
    draft: StrengthDraft,
    onOpenStrength: () -> Unit,
    pendingStrengthDraft: MutableState<StrengthDraft?>
) {
    // The draft is saved before the pending state is cleared, so it is not lost when the screen
    // changes.
    StrengthDraftStore(context).save(draft)
    pendingStrengthDraft.value = null
    onOpenStrength()
}
