/*
 * Shows each sync result message as a long toast in the given context.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast

internal class AppRootSyncToastCallback(
    private val context: Context,
) : Function1<String, Unit> {
    operator override fun invoke(msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
