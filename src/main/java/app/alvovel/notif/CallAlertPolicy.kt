/*
 * Decides whether a call alert should buzz again: only while active, at most maxBuzzes times,
 * spaced at least repeatIntervalMs apart.
 */
package app.alvovel.notif

data class CallAlertPolicy(
    val repeatIntervalMs: Long = 8_000L,
    val maxBuzzes: Int = 4
) {
    fun shouldBuzz(active: Boolean, buzzCount: Int, lastBuzzAtMs: Long?, nowMs: Long): Boolean =
        active && buzzCount < maxBuzzes && (lastBuzzAtMs == null || nowMs - lastBuzzAtMs >= repeatIntervalMs)

    fun nextDelayMs(buzzCount: Int): Long? =
        if (buzzCount < maxBuzzes) repeatIntervalMs else null
}
