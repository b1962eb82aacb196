/*
 * Accessibility semantics block that labels a remove-from-meal control with a caller-supplied
 * description and reports it as a button.
 */
package app.alvovel.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

internal class RemoveFromMealSemantics(
    private val removeFoodFromMealDescription: String,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = removeFoodFromMealDescription
        // Role.Button makes screen readers announce the element as something that can be
        // activated.
        semantics.role = Role.Button
    }
}
