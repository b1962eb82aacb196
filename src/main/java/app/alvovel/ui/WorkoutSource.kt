package app.alvovel.ui

/** Where a workout row came from, as WorkoutEditing.classify reads its source string. */
enum class WorkoutSource { DETECTED, MANUAL, LIFTING, WHOOP, APPLE }
