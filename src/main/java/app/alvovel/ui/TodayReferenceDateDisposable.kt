package app.alvovel.ui

import android.app.DatePickerDialog
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

/** Dismisses the reference-date picker dialog when the effect is disposed. */
class TodayReferenceDateDisposable(
    private val scope: DisposableEffectScope,
    private val dialog: DatePickerDialog,
) : DisposableEffectResult {
    /**
     * Dismiss failures are swallowed so disposing the effect never throws, even when the dialog is
     * no longer showing.
     */
    override fun dispose() {
        runCatching { dialog.dismiss() }
    }
}
