package app.alvovel.ui

import androidx.compose.runtime.DisposableEffectResult

/** onDispose for the realtime-HR scope: release the realtime heart-rate stream. */
class ReleaseHrOnDispose(private val vm: AppViewModel) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition, so the realtime stream never outlives this scope.
     */
    override fun dispose() { vm.releaseRealtimeHr() }
}
