/*
 * Click handler that records the selected wearable's source id as primary, then hands it and the
 * three callbacks to connect.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class PrimarySourceConnectAction(
    private val onPrimarySource: (String) -> Unit,
    private val selected: MutableState<SupportedWearable>,
    private val onGoogleHealth: () -> Unit,
    private val onSamsungHealth: () -> Unit,
    private val onHealthConnect: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Reads the state when clicked, so the latest selection is used.
        onPrimarySource(selected.value.sourceId)
        connect(onGoogleHealth, onSamsungHealth, onHealthConnect, selected.value)
    }
}
