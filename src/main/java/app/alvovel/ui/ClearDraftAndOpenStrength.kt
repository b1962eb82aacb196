/*
 * Clears any pending strength draft, then opens the strength screen.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private fun clearDraftAndOpenStrength(
    onOpenStrength: () -> Unit,
    pendingStrengthDraft: MutableState<StrengthDraft?>
) {
    pendingStrengthDraft.value = null
    onOpenStrength()
}
