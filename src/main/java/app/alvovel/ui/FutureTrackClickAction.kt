/*
 * Adapts a future-evidence track into a click handler that calls its onClick and then returns true
 * to mark the click handled.
 */
package app.alvovel.ui

private class FutureTrackClickAction(private val track: FutureEvidenceTrack) : () -> Boolean {
  override fun invoke(): Boolean {
    track.onClick()
    return true
  }
}
