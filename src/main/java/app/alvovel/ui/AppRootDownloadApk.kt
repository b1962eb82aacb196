/*
 * Handles the update sheet's download action by hiding the sheet and then opening the release's
 * APK link with a view intent.
 */
package app.alvovel.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import app.alvovel.update.UpdateCheck

internal class AppRootDownloadApk(
    private val scope: ColumnScope,
    private val showUpdateSheetDelegate: MutableState<Boolean>,
    private val context: Context,
    private val update: UpdateCheck.Release,
) : Function0<Unit> {
    operator override fun invoke() {
        // The sheet closes first, so it stays hidden even if the launch below throws.
        showUpdateSheetDelegate.value = false
        runCatching {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(update.apkUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }.onFailure {
            // Any failure from starting the activity, such as no app being able to handle the
            // link, ends here and shows a long toast.
            Toast.makeText(
                context,
                alvovelDisplayText(context, "Could not open the Alvovel download."),
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}
