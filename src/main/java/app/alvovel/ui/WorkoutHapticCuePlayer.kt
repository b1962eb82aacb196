/*
 * A single-method interface, so a lambda can serve as the haptic cue player.
 */
package app.alvovel.ui

fun interface WorkoutHapticCuePlayer {
    fun play(cue: WorkoutCue)
}
