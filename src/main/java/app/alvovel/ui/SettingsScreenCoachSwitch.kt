/*
 * Draws a Switch whose checked value is read from coachNotifications through
 * settingsCoachNotificationsOf, and hands each flip to a SettingsScreenCoachToggle built with that
 * same state and the context, so display and write share one MutableState.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SettingsScreenCoachSwitch(
    private val coachNotifications: MutableState<Boolean>,
    private val context: Context,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Switch(
                    checked = settingsCoachNotificationsOf(coachNotifications = coachNotifications),
            onCheckedChange = SettingsScreenCoachToggle(
                context = context,
                coachNotifications = coachNotifications,
            ),
        )
    }
}
