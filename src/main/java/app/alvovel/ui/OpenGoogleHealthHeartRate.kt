/*
 * Callable that hides the live heart-rate guide and opens Google Health's heart-rate sharing
 * screen, showing a long toast only if opening fails.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class OpenGoogleHealthHeartRate(
    private val context: Context,
    private val showGoogleLiveHrGuide: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Cleared first, so the guide closes even when opening fails.
        showGoogleLiveHrGuide.value = false
        if (!openGoogleHealthHeartRateSharing(context)) {
            Toast
                .makeText(
                    context,
                    context.alvovelDisplayText("Google Health could not be opened."),
                    Toast.LENGTH_LONG,
                ).show()
        }
    }
}
