/*
 * Builds a WorkoutCueController that plays each cue as a short vibration and a notification tone,
 * holding only the application context. REST_COMPLETE gets an 80 ms pulse and an acknowledgment
 * tone, while other cues get 45 ms and a beep.
 */
package app.alvovel.ui

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

internal fun systemWorkoutCueController(context: Context): WorkoutCueController {
    val application = context.applicationContext
    return WorkoutCueController(
        haptics = WorkoutHapticCuePlayer { cue ->
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // API 31 and above uses VibratorManager, and older releases use the deprecated
                // service. With no vibrator the haptic cue is skipped.
                application.getSystemService(VibratorManager::class.java)?.defaultVibrator
            } else {
                @Suppress("DEPRECATION")
                application.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            } ?: return@WorkoutHapticCuePlayer
            vibrator.vibrate(
                VibrationEffect.createOneShot(
                    if (cue == WorkoutCue.REST_COMPLETE) 80L else 45L,
                    VibrationEffect.DEFAULT_AMPLITUDE,
                ),
            )
        },
        audio = WorkoutAudioCuePlayer { cue ->
            val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 55)
            // A new generator at volume 55 is made for each cue and plays for 120 ms.
            tone.startTone(
                if (cue == WorkoutCue.REST_COMPLETE) ToneGenerator.TONE_PROP_ACK
                else ToneGenerator.TONE_PROP_BEEP,
                120,
            )
            // The generator is released 220 ms later on the main looper, after the 120 ms tone has
            // ended.
            Handler(Looper.getMainLooper()).postDelayed({ tone.release() }, 220L)
        },
    )
}
