package app.alvovel.ui

/** A personal bedtime and wake target, as minutes of the day. */
data class BedtimeTarget(val bedtimeMinute: Int, val wakeMinute: Int, val nights: Int) {
    /**
     * Labels are derived on each read, so they always match the stored minutes.
     */
    val bedtimeLabel: String get() = minuteOfDayLabel(bedtimeMinute)
    val wakeLabel: String get() = minuteOfDayLabel(wakeMinute)
}
