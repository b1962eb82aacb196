/*
 * Shows WhatsNewSheet and sets showWhatsNew to false through setShowWhatsNew on dismiss. That flag
 * is this class's only state.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** The "What's new" sheet host. */
internal class SettingsScreenWhatsNewSheetHost(private val showWhatsNew: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        WhatsNewSheet(onDismiss = { setShowWhatsNew(showWhatsNew, false) })
    }
}
