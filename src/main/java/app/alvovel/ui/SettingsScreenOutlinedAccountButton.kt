/*
 * Full-width outlined button in the accent color that calls onOpenAccount on every click, whatever
 * the session state. A null cloudSession gives the create-or-sign-in label, and any non-null
 * session gives the manage-account label.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import app.alvovel.cloud.AlvovelCloudSession

/** Open-account button; its label depends on whether a cloud session exists. */
internal class SettingsScreenOutlinedAccountButton(private val onOpenAccount: () -> Unit, private val cloudSession: AlvovelCloudSession?) {
    @Composable
    operator fun invoke() {
        OutlinedButton(onClick = onOpenAccount, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.outlinedButtonColors(contentColor = Palette.accent)) {
            // cloudSession is a constructor val, so the label only changes when a new instance is
            // built with a different session.
            Text(if (cloudSession == null) alvovelText(alvovelDisplayText("Create or sign in"), "Créer un compte ou se connecter") else alvovelText(alvovelDisplayText("Manage account"), "Gérer le compte"), style = AlvovelType.captionNumber)
        }
    }
}
