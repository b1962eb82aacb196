/*
 * Paints one faint circle at 5% alpha, sized and placed relative to the canvas.
 */
package app.alvovel.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

private object LongevityGlassCardDrawer : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        // On a 200x100 canvas this gives radius 96, centered at (144, 4), near the top right.
        scope.drawCircle(color = Color(0xFF65E69D).copy(alpha = 0.05f), radius = scope.size.width * 0.48f, center = Offset(scope.size.width * 0.72f, scope.size.height * 0.04f))
    }
}
