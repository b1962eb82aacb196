/*
 * Opens the release's web page with a view intent, adding the new-task flag because the context
 * may not be an activity.
 */
package app.alvovel.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import app.alvovel.update.UpdateCheck

internal class AppRootOpenReleasePage(
    private val scope: ColumnScope,
    private val context: Context,
    private val update: UpdateCheck.Release,
) : Function0<Unit> {
    operator override fun invoke() {
        // A failed launch is ignored here: no toast appears, and unlike the download action the
        // update sheet is not closed.
        runCatching {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(update.pageUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
}
