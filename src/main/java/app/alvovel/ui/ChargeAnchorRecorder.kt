/*
 * Keeps the first y reported for CHARGE in the shared anchor map; a key already present, even
 * mapped to null, blocks later writes.
 */
package app.alvovel.ui

import androidx.compose.runtime.snapshots.SnapshotStateMap

internal class ChargeAnchorRecorder(
    private val anchors: SnapshotStateMap<ScoreSection, Int?>,
) : (Int) -> Unit {
    override fun invoke(y: Int) {
        if (ScoreSection.CHARGE !in anchors) {
            anchors[ScoreSection.CHARGE] = y
        }
    }
}
