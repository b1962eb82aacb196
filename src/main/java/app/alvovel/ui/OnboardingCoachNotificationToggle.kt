/*
 * Handles the coach-notification switch: the new value goes to Compose state and to the persisted
 * prefs, and turning it on may also ask for the notification permission.
 */
package app.alvovel.ui

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import app.alvovel.notif.CoachNotificationPrefs

internal class OnboardingCoachNotificationToggle(
    private val context: Context,
    private val previewMode: Boolean,
    private val notificationPermission: ManagedActivityResultLauncher<String, Boolean>,
    private val coachNotificationsEnabled: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        coachNotificationsEnabled.value = value
        // Saved before any permission prompt, so the preference keeps the user's choice whatever
        // the permission result is.
        CoachNotificationPrefs.setEnabled(context, value)
        // Asks only on enable, outside preview mode, and on API 33 or newer, where
        // POST_NOTIFICATIONS is a runtime permission.
        if (value && !previewMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
