/*
 * A pointer callback with the same steps as HrCurveSelectionOne: it passes the samples, offset x
 * and current area width to nearestHrIndexForX.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

import app.alvovel.data.HrSample

internal class HrCurveSelectionTwo(
  private val valid: List<HrSample>,
  private val pointerScope: PointerInputScope,
  private val selectedIndexState: MutableState<Int>,
) : (Offset) -> Unit {
  override fun invoke(offset: Offset) {
    // The result goes to setSelectedHrIndex with selectedIndexState.
    setSelectedHrIndex(
      selectedIndexState,
      nearestHrIndexForX(valid, offset.x, pointerScope.size.width),
    )
  }
}
