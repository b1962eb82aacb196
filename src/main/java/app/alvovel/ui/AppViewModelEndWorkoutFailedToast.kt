package app.alvovel.ui

import android.widget.Toast

/** Shown when the workout could not be saved. */
internal fun AppViewModel.showWorkoutNotSaved() {
    // A long toast, so the retry advice stays readable.
    Toast.makeText(
        appContext,
        "Workout could not be saved. Please try again.",
        Toast.LENGTH_LONG,
    ).show()
}
