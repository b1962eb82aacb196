/*
 * Shows a long toast reporting that a workout response failed to save.
 */
package app.alvovel.ui

internal fun AppViewModel.showWorkoutResponseSaveFailure() {
    android.widget.Toast.makeText(
        appContext,
        "Workout response could not be saved.",
        android.widget.Toast.LENGTH_LONG,
    ).show()
}
