package app.alvovel.ui

/** Fingerprint of one exercise: its name followed by the fingerprints of its sets. */
internal object ExerciseFingerprintFunction : (ExerciseLog) -> CharSequence {
    /**
     * The name is followed directly by the sets, with no separator; sets are comma-joined in list
     * order.
     */
    override fun invoke(ex: ExerciseLog): CharSequence =
        ex.name + ex.sets.joinToString(",", transform = SetFingerprintFunction)
}
