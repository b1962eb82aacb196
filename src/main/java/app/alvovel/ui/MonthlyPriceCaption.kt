/*
 * Draws one caption in a row that offers the plan's price as a monthly option, in white at 72%
 * opacity with the caption number style.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.alvovel.billing.PremiumPlanOption

@Composable
internal fun RowScope.MonthlyPriceCaption(plan: PremiumPlanOption) {
    Text(
        text = alvovelDisplayText("Or ${plan.price} monthly"),
        color = Color.White.copy(alpha = 0.72f),
        style = AlvovelType.captionNumber
    )
}
