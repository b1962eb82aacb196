/*
 * Mirrors the coach switch for morning notifications: a Switch shows the value read through
 * settingsMorningCoachNotificationsOf from its MutableState, and each flip is handled by a
 * SettingsScreenMorningToggle holding that same state and the context.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SettingsScreenMorningSwitch(
    private val morningCoachNotifications: MutableState<Boolean>,
    private val context: Context,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Switch(
                    checked = settingsMorningCoachNotificationsOf(morningCoachNotifications = morningCoachNotifications),
            onCheckedChange = SettingsScreenMorningToggle(
                context = context,
                morningCoachNotifications = morningCoachNotifications,
            ),
        )
    }
}
