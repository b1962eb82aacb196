/*
 * Draws a centred dot in Palette.statusCritical: a 30%-alpha halo whose radius is half the shorter
 * side, then a solid core at 0.28 of that side, so a 40x60 canvas gives radii 20 and 11.2.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.drawscope.DrawScope

private object DrawStatusRing : (DrawScope) -> Unit {
    override fun invoke(canvas: DrawScope) {
        canvas.drawCircle(
            color = Palette.statusCritical.copy(alpha = 0.3f),
            radius = canvas.size.minDimension * 0.50f,
            center = canvas.center,
        )
        canvas.drawCircle(
            color = Palette.statusCritical,
            radius = canvas.size.minDimension * 0.28f,
            center = canvas.center,
        )
    }
}
