package app.alvovel.ui

/** A guided-workout moment that plays a haptic and/or audio cue. */
enum class WorkoutCue { REST_COMPLETE }
