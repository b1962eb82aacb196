/*
 * A callback of the onSaved shape that ignores the row it receives.
 */
package app.alvovel.ui

import app.alvovel.data.WorkoutRow

internal val SaveStrengthWorkoutDefault: (WorkoutRow) -> Unit = {}
