/*
 * Builds the update sheet for one release with three actions. Update hides the sheet and opens the
 * APK link, details opens the release page, and later only hides the sheet.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import app.alvovel.update.UpdateCheck

internal class AppRootUpdateSheet(
    private val update: UpdateCheck.Release,
    private val showUpdateSheetDelegate: MutableState<Boolean>,
    private val context: Context,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        UpdateAvailableSheet(
            release = update,
            onUpdate = AppRootDownloadApk(this, showUpdateSheetDelegate, context, update),
            onDetails = AppRootOpenReleasePage(this, context, update),
            onLater = remember(showUpdateSheetDelegate) { AppRootUpdateSheetDismiss(showUpdateSheetDelegate) },
        )
    }
}
