package app.alvovel.ui

/** Fingerprint of one set, joined into the exercise fingerprint. */
internal object SetFingerprintFunction : (SetEntry) -> CharSequence {
    /**
     * Every field is included, so changing any one of them, even the completion time, yields a
     * different fingerprint.
     */
    override fun invoke(set: SetEntry): CharSequence =
        "${set.weight}:${set.reps}:${set.durationSeconds}:${set.done}:${set.rir}:${set.isWarmup}:${set.completedAtEpochSec}"
}
