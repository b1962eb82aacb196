/*
 * Renders the rose confirm button of the clear-local-data prompt, with white text. A click hides
 * the prompt, then asks ActivityManager to erase the app's user data. If Android reports failure,
 * it shows a long toast in the current language.
 */
package app.alvovel.ui

import android.app.ActivityManager
import android.content.Context
import android.widget.Toast

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class SettingsScreenClearLocalDataButton(private val context: Context, private val showClearLocalData: MutableState<Boolean>, private val language: MutableState<AlvovelLanguage>) {
    @Composable
    operator fun invoke() {
        // The prompt flag is cleared before erasing, since a successful clearApplicationUserData
        // stops the app's process. A missing service and a false return both count as failure and
        // lead to the toast.
        Button(onClick = {
            setShowClearLocalData(showClearLocalData, false)
            val cleared = context.getSystemService(ActivityManager::class.java)?.clearApplicationUserData() == true
            if (!cleared) Toast.makeText(context, choose(getLanguage(language), "Android could not erase Alvovel data.", "Android n'a pas pu effacer les données Alvovel."), Toast.LENGTH_LONG).show()
        }, colors = ButtonDefaults.buttonColors(containerColor = Palette.metricRose, contentColor = Color.White)) {
            Text(
                alvovelText(
                    alvovelDisplayText("Clear local data"),
                    "Effacer les données locales",
                ),
                style = AlvovelType.captionNumber,
            )
        }
    }
}
