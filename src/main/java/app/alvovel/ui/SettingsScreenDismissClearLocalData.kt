/*
 * Wraps setShowClearLocalData with false as a plain () -> Unit, so it can serve as a dismiss
 * callback.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

/** Dismisses the clear-local-data confirmation. */
internal class SettingsScreenDismissClearLocalData(private val showClearLocalData: MutableState<Boolean>) : () -> Unit {
    override fun invoke() = setShowClearLocalData(showClearLocalData, false)
}
