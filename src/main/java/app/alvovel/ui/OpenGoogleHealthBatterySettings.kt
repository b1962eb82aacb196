/*
 * Callable that closes the background guide and tries to open Google Health's app settings. It
 * then shows a long toast, with battery instructions if the screen opened or an error if it did
 * not.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class OpenGoogleHealthBatterySettings(
    private val context: Context,
    private val showGoogleBackgroundGuide: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The guide is hidden before the attempt, so it closes whether or not the settings screen
        // opens.
        showGoogleBackgroundGuide.value = false
        if (openGoogleHealthAppSettings(context)) {
            Toast.makeText(
                context,
                context.alvovelDisplayText("In Google Health settings, tap Battery and choose Unrestricted."),
                Toast.LENGTH_LONG,
            ).show()
        } else {
            Toast.makeText(
                context,
                context.alvovelDisplayText("Google Health settings could not be opened."),
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
