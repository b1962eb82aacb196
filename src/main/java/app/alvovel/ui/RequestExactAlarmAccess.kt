/*
 * Sends the user to the system's exact-alarm setting for this app, and does nothing below Android
 * 12.
 */
package app.alvovel.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/** Opens the system page where the user grants this app exact alarms (API 31 on; earlier they need no grant). */
fun requestExactAlarmAccess(context: Context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
    // runCatching swallows any failure to start the activity, so this call never throws. NEW_TASK
    // lets a non-Activity context start it.
    runCatching {
        context.startActivity(
            Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}
