/*
 * Opens the Google Health app's launch screen, or its system app-details settings page, and
 * reports whether the start succeeded instead of throwing. The two launch paths return false when
 * the package has no launch intent. Every path adds FLAG_ACTIVITY_NEW_TASK when the context is not
 * an Activity.
 */
@file:JvmName("LiveHeartRateSetupKt")

package app.alvovel.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast

/**
 * Opens the Google Health app and, if it launched, shows a toast with the
 * settings path for sharing heart rate.
 */
internal fun openGoogleHealthHeartRateSharing(context: Context): Boolean {
    val launchIntent =
        context.packageManager.getLaunchIntentForPackage(GOOGLE_HEALTH_PACKAGE)
            ?: return false
    // Starting an activity from a non-Activity context needs a new task; without this flag
    // startActivity throws.
    if (context !is Activity) launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // runCatching turns any start failure into false, so the toast is skipped and nothing crashes.
    val opened = runCatching { context.startActivity(launchIntent) }.isSuccess
    if (opened) {
        // The toast text follows the stored app language; as an expression this when must cover
        // every language value, so a new language needs its own text here.
        val toast = when (AlvovelLanguageStore.get(context)) {
            AlvovelLanguage.FRENCH ->
                "Google Health : Connexions > votre appareil actif > Partager la fréquence cardiaque"
            AlvovelLanguage.ENGLISH ->
                "Google Health: Connections > your active device > Share heart rate"
        }
        Toast.makeText(context, toast, Toast.LENGTH_LONG).show()
    }
    return opened
}

/** Open Google Health app's launch screen. */
internal fun openGoogleHealthApp(context: Context): Boolean {
    val launchIntent =
        context.packageManager.getLaunchIntentForPackage(GOOGLE_HEALTH_PACKAGE)
            ?: return false
    if (context !is Activity) launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return runCatching { context.startActivity(launchIntent) }.isSuccess
}

/** Open system settings for Google Health app permissions. */
internal fun openGoogleHealthAppSettings(context: Context): Boolean {
    // Unlike the other two, this opens the app-details settings page and does not check first
    // whether the package is installed.
    val intent =
        Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:$GOOGLE_HEALTH_PACKAGE"),
        )
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return runCatching { context.startActivity(intent) }.isSuccess
}

private const val GOOGLE_HEALTH_PACKAGE = "com.fitbit.FitbitMobile"
