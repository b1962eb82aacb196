/*
 * Draws a node's content and then thin translucent white hairlines along its top and bottom edges,
 * for use as a drawWithContent body; the left and right edges stay unbordered.
 */
package app.alvovel.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.unit.dp

private object DrawBorder : (ContentDrawScope) -> Unit {
    override fun invoke(drawWithContent: ContentDrawScope) {
        // Content is drawn first so both lines paint over it rather than under it.
        drawWithContent.drawContent()
        val borderColor = Color.White.copy(alpha = 0.13f)
        drawWithContent.drawLine(
            color = borderColor, start = Offset(0f, 0f),
            end = Offset(drawWithContent.size.width, 0f),
            strokeWidth = drawWithContent.run { 0.7.dp.toPx() },
        )
        drawWithContent.drawLine(
            color = borderColor, start = Offset(0f, drawWithContent.size.height),
            end = Offset(drawWithContent.size.width, drawWithContent.size.height),
            strokeWidth = drawWithContent.run { 0.7.dp.toPx() },
        )
    }
}
