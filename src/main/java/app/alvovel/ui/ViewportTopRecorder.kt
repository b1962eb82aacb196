package app.alvovel.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot

/** Records the first measured top of the viewport, in root coordinates. */
internal class ViewportTopRecorder(
    private val viewportTop: MutableState<Int?>,
) : (LayoutCoordinates) -> Unit {
    /**
     * Later layout passes are ignored once a value is set, so the first position stays fixed.
     */
    override fun invoke(it: LayoutCoordinates) {
        if (viewportTop.value == null) {
            viewportTop.value = it.positionInRoot().y.toInt()
        }
    }
}
