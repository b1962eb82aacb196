/*
 * Click handler that makes one fixed wearable the current selection by writing shared state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class SelectDeviceAction(
    private val device: SupportedWearable,
    private val selected: MutableState<SupportedWearable>,
) : () -> Unit {
    override fun invoke() {
        selected.value = device
    }
}
