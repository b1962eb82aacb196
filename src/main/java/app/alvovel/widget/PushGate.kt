package app.alvovel.widget

/**
 * De-dup policy for widget pushes:
 * push when the key data changed (recovery, battery in 5% steps, connection,
 * heart-rate presence), otherwise at most once per [HR_REFRESH_MS].
 */
object PushGate {
  private const val HR_REFRESH_MS = 60_000L
  private var lastKey: String? = null
  private var lastPushAtMs: Long = 0

  /**
   * Battery is bucketed by integer division, so 42 and 44 both give 8 and don't count as a change;
   * heart rate counts only by presence, not value.
   */
  private fun keyOf(s: WidgetSnapshot) =
      "${s.recoveryPct}|${s.batteryPct?.div(5)}|${s.connected}|${s.heartRate != null}"

  /** True if this snapshot should be pushed now; does not record it. */
  fun admit(s: WidgetSnapshot): Boolean {
    val changed = keyOf(s) != lastKey
    // With lastPushAtMs 0 the first snapshot is always stale.
    val stale = (s.updatedAtMs - lastPushAtMs) >= HR_REFRESH_MS
    return changed || stale
  }

  fun markPushed(s: WidgetSnapshot) {
    lastKey = keyOf(s)
    lastPushAtMs = s.updatedAtMs
  }

  /** For tests. */
  fun resetForTest() { lastKey = null; lastPushAtMs = 0 }
}
