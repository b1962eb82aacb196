/*
 * Sends one workout cue to the haptic player, the audio player, both or neither, each gated by its
 * own flag.
 */
package app.alvovel.ui

class WorkoutCueController(
    private val haptics: WorkoutHapticCuePlayer,
    private val audio: WorkoutAudioCuePlayer,
) {
    fun play(cue: WorkoutCue, hapticEnabled: Boolean, audioEnabled: Boolean) {
        if (hapticEnabled) haptics.play(cue)
        if (audioEnabled) audio.play(cue)
    }
}
