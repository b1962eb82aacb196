/*
 * Keeps the first y reported for EFFORT in the shared anchor map; any existing key, even null,
 * blocks later writes.
 */
package app.alvovel.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class EffortAnchorRecorder(
    private val anchors: SnapshotStateMap<ScoreSection, Int?>,
) : (Int) -> Unit {
    override fun invoke(y: Int) {
        if (ScoreSection.EFFORT !in anchors) {
            anchors[ScoreSection.EFFORT] = y
        }
    }
}
