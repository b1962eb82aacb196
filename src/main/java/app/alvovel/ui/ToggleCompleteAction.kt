package app.alvovel.ui

/** Reports the inverse of the current completion state. */
internal class ToggleCompleteAction(
    private val onComplete: (Boolean) -> Unit,
    private val complete: Boolean,
) : () -> Unit {
    /**
     * The flag is fixed at construction, so each instance always reports the same value.
     */
    override fun invoke() {
        onComplete(!complete)
    }
}
