package app.alvovel.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.alvovel.billing.BillingState
import app.alvovel.billing.PremiumAccess
import app.alvovel.billing.PremiumFeature

/**
 * Shows [content] only when [premiumAccess] includes [feature]; otherwise the feature's name and
 * the Alvovel Pro paywall, whose purchase and restore go to [onSubscribe] and [onRefreshBilling].
 */
@Composable
internal fun PremiumFeatureGate(
    premiumAccess: PremiumAccess,
    feature: PremiumFeature,
    billingState: BillingState,
    onSubscribe: (String) -> Unit,
    onRefreshBilling: () -> Unit,
    content: @Composable () -> Unit,
) {
    if (premiumAccess.includes(feature)) {
        content()
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(
            alvovelText("${premiumFeatureLabel(feature)} is part of Alvovel Pro", "${premiumFeatureLabel(feature)} fait partie d'Alvovel Pro"),
            color = Palette.textPrimary,
            style = AlvovelType.headline,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        PremiumScreen(
            access = premiumAccess,
            billingState = billingState,
            onPurchase = onSubscribe,
            onRestore = onRefreshBilling,
        )
    }
}
