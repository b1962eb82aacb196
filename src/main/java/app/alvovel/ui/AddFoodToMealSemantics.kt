/*
 * Accessibility semantics block that labels an add-to-meal control with a caller-supplied
 * description and reports it as a button.
 */
package app.alvovel.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

internal class AddFoodToMealSemantics(
    private val addFoodToMealDescription: String,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = addFoodToMealDescription
        // Role.Button makes screen readers announce the element as something that can be
        // activated.
        semantics.role = Role.Button
    }
}
