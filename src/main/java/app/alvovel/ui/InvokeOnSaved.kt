/*
 * Passes the row straight to the onSaved callback, on the caller's thread.
 */
package app.alvovel.ui

import app.alvovel.data.WorkoutRow

internal suspend fun invokeOnSaved(onSaved: (WorkoutRow) -> Unit, row: WorkoutRow) {
        onSaved(row)
    }
