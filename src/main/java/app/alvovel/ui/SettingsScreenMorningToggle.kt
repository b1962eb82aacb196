/*
 * Applies a morning-notification switch flip in order: the shared screen state is set through
 * setSettingsMorningCoachNotifications, then the value is passed with the context to
 * CoachNotificationPrefs.setMorning.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.alvovel.notif.CoachNotificationPrefs

internal class SettingsScreenMorningToggle(
    private val context: Context,
    private val morningCoachNotifications: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        setSettingsMorningCoachNotifications(morningCoachNotifications = morningCoachNotifications, value = enabled)
        CoachNotificationPrefs.setMorning(context = context, value = enabled)
    }
}
