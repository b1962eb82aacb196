/*
 * Builds the Coach alerts settings block as a composable function object. It shows a master switch
 * row and, only while that master setting reads true, rows for morning, training-window and
 * evening alerts. Each setting lives in a MutableState supplied by the caller, so flipping a
 * switch recomposes whatever reads the same state. The training-window and evening switches write
 * the new value into their state and then persist it through CoachNotificationPrefs with the held
 * Context. The master and morning rows hand their state and Context to their own switch classes.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import app.alvovel.notif.CoachNotificationPrefs

internal class CoachNotificationsContent(
    private val coachNotifications: MutableState<Boolean>,
    private val context: Context,
    private val morningCoachNotifications: MutableState<Boolean>,
    private val opportunityCoachNotifications: MutableState<Boolean>,
    private val eveningCoachNotifications: MutableState<Boolean>,
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Column {
            FormRow(alvovelText("Timely Coach alerts", "Alertes utiles du Coach")) {
                // The switch object is created inside this row's content, and the trailing call
                // runs it there.
                SettingsScreenCoachSwitch(coachNotifications, context)()
            }
            // The individual alert toggles are only shown while Coach alerts are enabled.
            if (coachNotificationsValue(coachNotifications)) {
                RowDivider()
                FormRow(alvovelText("Morning plan", "Plan du matin")) {
                    SettingsScreenMorningSwitch(morningCoachNotifications, context)()
                }
                RowDivider()
                FormRow(alvovelText("Training windows", "Fenêtres d'entraînement")) {
                    Switch(
                        opportunityCoachNotifications.value,
                        {
                            setOpportunityCoachValue(opportunityCoachNotifications, it)
                            CoachNotificationPrefs.setOpportunity(context, it)
                        },
                    )
                }
                RowDivider()
                FormRow(alvovelText("Evening close", "Clôture du soir")) {
                    Switch(
                        eveningCoachNotifications.value,
                        {
                            setEveningCoachValue(eveningCoachNotifications, it)
                            CoachNotificationPrefs.setEvening(context, it)
                        },
                    )
                }
            }
        }
    }
}
