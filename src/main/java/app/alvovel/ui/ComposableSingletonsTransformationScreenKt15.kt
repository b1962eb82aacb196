package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Shared composable content for the screen that loads a saved plan: a localized overline heading
 * over three placeholder bars, built once and reused.
 */
internal object ComposableSingletonsTransformationScreenKt15 {
    @JvmField
    val loadingPlaceholder: @Composable ColumnScope.() -> Unit = {
        Text(
            text = alvovelText("LOADING SAVED PLAN", "CHARGEMENT DU PLAN ENREGISTRÉ"),
            color = Color(4286163455L),
            style = AlvovelType.overline,
        )
        Spacer(Modifier.height(10.dp))
        // Placeholder bars shown while the saved plan loads
        repeat(3) { index ->
            Box(
                Modifier
                    .fillMaxWidth(if (index == 1) 0.78f else 1f)
                    .height((if (index == 0) 24 else 15).dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color.White.copy(alpha = 0.08f)),
            )
            // Only the gaps between bars get a spacer, so the three bars have two 9dp gaps and
            // nothing trails the last one.
            if (index < 2) {
                Spacer(Modifier.height(9.dp))
            }
        }
    }
}
