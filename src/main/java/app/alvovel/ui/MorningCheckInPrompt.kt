package app.alvovel.ui

/** Check-in window after wake: 4h. */
const val MORNING_CHECK_IN_WINDOW_SECONDS = 4L * 3600L

/**
 * Whether the morning check-in prompt should show: today, model settled, 0–4h after wake,
 * no check-in yet, not dismissed today. Pure.
 *
 * `modelSettled` holds the prompt until the model snapshot is real. `dayMode` drops the
 * wake window within today; a check-in or dismissal still silences the day.
 */
fun shouldShowMorningCheckInPrompt(
    dayOffset: Int,
    modelSettled: Boolean,
    wakeEpochSec: Long?,
    nowEpochSec: Long?,
    hasCheckIn: Boolean,
    dismissedToday: Boolean,
    dayMode: Boolean = false,
): Boolean {
    if (dayOffset != 0) return false
    if (!modelSettled) return false // mid-load flicker: hold until the snapshot is real
    if (hasCheckIn || dismissedToday) return false
    // Day mode skips the wake check, so missing wake or now times do not hide the prompt.
    if (dayMode) return true
    val wake = wakeEpochSec ?: return false
    val now = nowEpochSec ?: return false
    // Negative elapsed time, meaning now before wake, falls outside the range and hides the
    // prompt; exactly 4h still shows.
    return now - wake in 0..MORNING_CHECK_IN_WINDOW_SECONDS
}
