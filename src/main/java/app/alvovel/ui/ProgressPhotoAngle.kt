package app.alvovel.ui

/** The three fixed capture angles for progress photos. */
enum class ProgressPhotoAngle {
    /**
     * Declaration order sets ordinal values; reordering changes anything keyed by ordinal.
     */
    FRONT,
    SIDE,
    BACK,
}
