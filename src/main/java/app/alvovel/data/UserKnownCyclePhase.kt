package app.alvovel.data

/** User-reported current cycle phase with its wire name. */
enum class UserKnownCyclePhase(val wireName: String) {
    /**
     * Wire names are lowercase and separate from constant names, so either can change alone.
     */
    PERIOD("period"),
    FOLLICULAR("follicular"),
    OVULATION("ovulation"),
    LUTEAL("luteal"),
}
