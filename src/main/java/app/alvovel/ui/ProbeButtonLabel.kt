/*
 * Gives the temperature probe button its label, which switches to a progress text while the shared
 * running flag is true.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.ProbeButtonLabel(tempProbeRunning: MutableState<Boolean>) {
    Text(if (tempProbeRunning.value) "Probing..." else "Probe Google Temp")
}
