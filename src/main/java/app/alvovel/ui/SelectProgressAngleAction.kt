/*
 * Selects one angle option by writing it into the shared angle state.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class SelectProgressAngleAction(
    private val option: ProgressPhotoAngle,
    private val angle: MutableState<ProgressPhotoAngle>
) : () -> Unit {
    override fun invoke() {
        angle.value = option
    }
}
