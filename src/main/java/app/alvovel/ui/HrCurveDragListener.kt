/*
 * Drag callback for the HR curve that turns the pointer's x position into the nearest HR sample
 * index. It passes that index and the selection state to workoutHrCurveCardLambda558.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.PointerInputScope
import app.alvovel.data.HrSample

/** 포인터 x 위치에 가장 가까운 HR 샘플 인덱스를 선택 상태에 기록. */
internal class HrCurveDragListener(
    private val valid: List<HrSample>,
    private val scope: PointerInputScope,
    private val selectedIndex: MutableState<Int?>
) : Function2<PointerInputChange, Offset, Unit> {
    override fun invoke(c: PointerInputChange, dy: Offset) {
        // The index depends on the current width of the pointer input area, so the x to sample
        // mapping follows the card's laid-out size.
        workoutHrCurveCardLambda558(
            selectedIndex,
            nearestHrIndexForX(
                valid,
                c.position.x,
                scope.size.width
            )
        )
    }
}
