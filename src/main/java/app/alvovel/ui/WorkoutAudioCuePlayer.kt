package app.alvovel.ui

/**
 * Plays one cue as a tone; the controller calls it only when audio cues are enabled.
 */
fun interface WorkoutAudioCuePlayer {
    fun play(cue: WorkoutCue)
}
