/*
 * A () -> Unit callback that hides the What's new sheet via setShowWhatsNew.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class SettingsScreenDismissWhatsNew(private val showWhatsNew: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setShowWhatsNew(showWhatsNew, false)
}
