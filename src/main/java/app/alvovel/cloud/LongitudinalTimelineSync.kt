package app.alvovel.cloud

/**
 * Attempt 1 gives one minute, attempt 4 gives eight; doubling stops at 360 minutes.
 */
internal fun timelineRetryDelayMs(attempt: Int): Long =
    60_000L * minOf(1L shl (attempt.coerceIn(1, 10) - 1), 360L)
