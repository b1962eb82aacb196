/*
 * A draw-behind callback that paints two faint translucent circles, sized and placed as fractions
 * of the draw area so they scale with it.
 */
package app.alvovel.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

private object SessionReportHeroBackground : (DrawScope) -> Unit {
  override fun invoke(drawBehind: DrawScope) {
    // Radii use width only; on a 1000 by 500 area this circle has radius 340 at (120, 50), the
    // next radius 440 at (920, 440).
    drawBehind.drawCircle(
      color = Color(0xFFFFB62E).copy(alpha = 0.11f),
      radius = drawBehind.size.width * 0.34f,
      center = Offset(drawBehind.size.width * 0.12f, drawBehind.size.height * 0.1f),
    )
    drawBehind.drawCircle(
      color = Color(0xFF20DDE1).copy(alpha = 0.08f),
      radius = drawBehind.size.width * 0.44f,
      center = Offset(drawBehind.size.width * 0.92f, drawBehind.size.height * 0.88f),
    )
  }
}
