/*
 * Clears the shared running flag when the owning DisposableEffect leaves composition or restarts.
 */
package app.alvovel.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class StopOnDispose(private val running: MutableState<Boolean>) : DisposableEffectResult {
    override fun dispose() { setRunning(running, false) }
}
