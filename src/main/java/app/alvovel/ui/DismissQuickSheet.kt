/*
 * Callback object that hides the quick sheet by clearing its shared flag.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class DismissQuickSheet(private val showQuickSheet: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showQuickSheet.value = false
    }
}
