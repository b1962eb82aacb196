package app.alvovel.ui

import app.alvovel.data.WorkoutRow

/** Dialog target: the workout being edited, or null when creating a new one. */
private data class DialogTarget(val editing: WorkoutRow?)
