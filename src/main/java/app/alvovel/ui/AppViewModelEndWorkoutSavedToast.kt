package app.alvovel.ui

import android.widget.Toast

/** Shown when the workout was saved locally but Health Connect sharing failed. */
internal fun AppViewModel.showHealthConnectSharingFailed() {
    // Uses the application context, so the toast does not depend on any activity.
    Toast.makeText(
        appContext,
        "Saved in Alvovel. Health Connect sharing failed.",
        Toast.LENGTH_LONG,
    ).show()
}
