/*
 * Renders the backup and data-clearing controls as a composable lambda: export and import buttons
 * that launch document pickers, a spinner, a bilingual note and a clear-data button. The shared
 * busy flag disables all three buttons and shows the spinner while it is true. This class only
 * reads that flag, and exportBackup sets it back to false. The clear button only raises a flag,
 * and acting on it is left to whatever observes showClearLocalData.
 */
package app.alvovel.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Implements the composable function type, so an instance can be passed wherever composable
 * content is expected. Reading the MutableState values inside invoke makes it recompose when they
 * change.
 */
internal class SettingsActionsContent(
    private val exportLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val backupBusy: MutableState<Boolean>,
    private val importLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val showClearLocalData: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Row(
          horizontalArrangement = Arrangement.spacedBy(12.dp),
          verticalAlignment = Alignment.CenterVertically,
        ) {
          // Launches the create-document picker with the name from exportFileName. The launcher's
          // callback receives the chosen Uri, or null if the user cancels.
          Button(
            onClick = { exportLauncher.launch(exportFileName()) },
            enabled = !backupBusy.value,
            colors = ButtonDefaults.buttonColors(
              containerColor = Palette.accent,
              contentColor = Palette.surfaceBase,
            ),
          ) { Text("Export backup") }
          // The wildcard MIME type lets the user pick any file, so nothing is filtered by type
          // here.
          OutlinedButton(
            onClick = { importLauncher.launch(arrayOf("*/*")) },
            enabled = !backupBusy.value,
            colors = ButtonDefaults.outlinedButtonColors(
              contentColor = Palette.accent,
            ),
          ) { Text("Import backup") }
          // Shown only while busy, next to the buttons it disables.
          if (backupBusy.value) {
            CircularProgressIndicator(
              modifier = Modifier.size(18.dp),
              color = Palette.accent,
              strokeWidth = 2.dp,
            )
          }
        }
        // The note text is chosen by alvovelText from the English and French strings.
        NoteRow(
          icon = Icons.Filled.Info,
          tint = SettingsTextTertiary,
          text = alvovelText("Import validates the archive before replacing this phone's local model. Alvovel rolls back a failed import and needs a relaunch after success. Sign in and reconnect wearable sources separately.",
            "L'importation valide l'archive avant de remplacer le mod\u00e8le local de ce t\u00e9l\u00e9phone. Alvovel annule une importation \u00e9chou\u00e9e et doit \u00eatre relanc\u00e9 apr\u00e8s une r\u00e9ussite. Reconnectez-vous ensuite au compte et aux sources d'appareil."),
        )

        // Opens the clear-data confirmation.
        val clearClick = remember { {
          showClearLocalData.value = true
        } }
        OutlinedButton(
          onClick = clearClick,
          enabled = !backupBusy.value,
          colors = ButtonDefaults.outlinedButtonColors(
            contentColor = Palette.metricRose,
          ),
        ) { Text("Clear local data on this phone") }
        }
    }
}
