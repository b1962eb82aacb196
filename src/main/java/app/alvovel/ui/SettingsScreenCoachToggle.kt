/*
 * Applies a coach switch flip in order: the value is first written to the shared screen state
 * through setSettingsCoachNotifications, then passed with the context to
 * CoachNotificationPrefs.setEnabled.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.alvovel.notif.CoachNotificationPrefs

internal class SettingsScreenCoachToggle(
    private val context: Context,
    private val coachNotifications: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        setSettingsCoachNotifications(coachNotifications = coachNotifications, value = enabled)
        CoachNotificationPrefs.setEnabled(context = context, value = enabled)
    }
}
