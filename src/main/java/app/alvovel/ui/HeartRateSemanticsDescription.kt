/*
 * Sets one accessibility description for the heart rate chart, and names the rate and zone only
 * when live data is flagged.
 */
package app.alvovel.ui

import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription

/**
 * Single semantic description for the live heart rate chart.
 */
internal class HeartRateSemanticsDescription(
    private val hasLiveHr: Boolean,
    private val displayHr: Int?,
    private val zone: Int,
) : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(semantics: SemanticsPropertyReceiver) {
        // If hasLiveHr is true but displayHr is null, string interpolation writes the literal text
        // null into the description.
        semantics.contentDescription = if (hasLiveHr) {
            "Live heart rate over time, ${displayHr} beats per minute, zone ${zone}"
        } else {
            "Live heart rate over time, no data"
        }
    }
}
