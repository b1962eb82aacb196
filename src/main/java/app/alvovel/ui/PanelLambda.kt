package app.alvovel.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

// Soft glow behind the upper part of the panel.
internal fun DrawScope.drawPremiumPanelGlow() {
    // Centre sits near the top edge and right of middle, and the radius is about half the width,
    // so only the lower part of the circle shows.
    drawCircle(
        color = Color(0xFF65E69D).copy(alpha = 0.055f),
        radius = size.width * 0.52f,
        center = Offset(size.width * 0.62f, size.height * 0.08f)
    )
}
