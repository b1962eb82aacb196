/*
 * Draws a centred headline label for a plan, wrapped to at most two lines.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import app.alvovel.billing.PremiumPlanOption

@Composable
internal fun RowScope.TrialPlanLabel(plan: PremiumPlanOption) {
    // If trialLabel is "T", the text reads "Start T". If it is null, the text falls back to
    // "Choose <price> yearly".
    val label = alvovelDisplayText(
        plan.trialLabel?.let { "Start $it" } ?: "Choose ${plan.price} yearly"
    )
    Text(
        text = label,
        textAlign = TextAlign.Center,
        maxLines = 2,
        style = AlvovelType.headline
    )
}
