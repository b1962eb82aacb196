/*
 * Draws the start/pause control's icon and label from the shared running flag and the finished
 * flag. A null content description leaves the Text as the control's only readable label.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ButtonContent(
    private val isFinished: Boolean,
    private val running: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: RowScope) {
        Icon(
            if (isRunning(running)) Icons.Filled.Pause else Icons.Filled.PlayArrow,
            null, Modifier.padding(end = 6.dp),
        )
        // Running always shows "Pause"; otherwise finished picks "Restart" over "Start", so
        // finished and stopped shows PlayArrow with "Restart".
        Text(
            if (isRunning(running)) "Pause"
            else if (isFinished) "Restart" else "Start",
            style = AlvovelType.headline,
        )
    }
}
