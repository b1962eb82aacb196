package app.alvovel.ui

import android.content.SharedPreferences

/**
 * Writes the sleep feature CSV for the wake date, ignoring failures, then records the wake date
 * as the last auto export in the prefs.
 */
internal suspend fun AppViewModel.maybeAutoExportFeatures(
    prefs: SharedPreferences,
    wakeDate: String
) {
    // A failed CSV write is swallowed, and the wake date is still recorded below, so that date is
    // not retried.
    runCatching { writeSleepFeaturesCsv("sleep_features_$wakeDate.csv") }
    prefs.edit().putString("last_auto_feature_export", wakeDate).apply()
}
