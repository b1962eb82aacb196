/*
 * Cancel button of the clear-local-data prompt. A click only hides the prompt through
 * setShowClearLocalData and erases nothing. Its label uses the same caption style as the confirm
 * button.
 */
package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SettingsScreenClearLocalDataTextButton(private val showClearLocalData: MutableState<Boolean>) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = { setShowClearLocalData(showClearLocalData, false) }) {
            Text(
                alvovelText(
                    alvovelDisplayText("Cancel"),
                    "Annuler",
                ),
                style = AlvovelType.captionNumber,
            )
        }
    }
}
