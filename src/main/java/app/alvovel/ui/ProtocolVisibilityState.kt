package app.alvovel.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial state for whether the active experiment's protocol is shown: hidden.
internal object ProtocolVisibilityState : () -> MutableState<Boolean> {
    /**
     * Each call builds a fresh state, so callers that remember it must call once per composition.
     */
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(false)
    }
}
