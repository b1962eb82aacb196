/*
 * Semantics block that labels the flashlight control with the supplied description and marks it as
 * a button for accessibility services.
 */
package app.alvovel.ui

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role

internal class FlashlightButtonSemantics(
    private val flashlightDescription: String
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        semantics.contentDescription = flashlightDescription
        semantics.role = Role.Button
    }
}
