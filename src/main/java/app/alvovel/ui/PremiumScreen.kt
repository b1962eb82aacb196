package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import app.alvovel.billing.BillingState
import app.alvovel.billing.PremiumAccess
import app.alvovel.billing.PremiumFeature
import app.alvovel.billing.PremiumTier

/** The name a Pro feature goes by on the paywall and its gates. */
@Composable
internal fun premiumFeatureLabel(feature: PremiumFeature): String = when (feature) {
    PremiumFeature.ALVOVEL_INTELLIGENCE -> "Alvovel Intelligence"
    PremiumFeature.PERSONAL_LAB -> alvovelText("Personal Lab", "Labo personnel")
    PremiumFeature.ADVANCED_PERFORMANCE -> alvovelText("Performance profile", "Profil de performance")
    PremiumFeature.DEEP_LONGEVITY -> alvovelText("Longer longevity history", "Historique long de longévité")
    PremiumFeature.MULTI_SOURCE_MODEL -> alvovelText("Multi-source model", "Modèle multi-sources")
    PremiumFeature.CLOUD_CONTINUITY -> alvovelText("Cloud continuity", "Continuité cloud")
}

/**
 * Alvovel Pro: the current tier, what Pro includes, and for a free account the plans Play offers.
 * With no plans offered the screen says so instead of showing a purchase button.
 */
@Composable
internal fun PremiumScreen(
    access: PremiumAccess,
    billingState: BillingState,
    onPurchase: (String) -> Unit,
    onRestore: () -> Unit,
) {
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Alvovel Pro", color = Palette.textPrimary, style = AlvovelType.headline)
        Text(
            when (access.tier) {
                PremiumTier.FREE -> alvovelText("You are on the free plan.", "Vous êtes sur l'offre gratuite.")
                PremiumTier.SUBSCRIBER -> alvovelText("Alvovel Pro is active", "Alvovel Pro est actif") +
                    (access.expiresAt?.let { alvovelText(" until $it", " jusqu'au $it") } ?: "") + "."
                PremiumTier.FOUNDER -> alvovelText("Founder account: Alvovel Pro is included.", "Compte fondateur : Alvovel Pro est inclus.")
            },
            color = Palette.textSecondary,
            style = AlvovelType.subhead,
        )
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(Palette.surfaceRaised)
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            PremiumFeature.entries.forEach { feature ->
                Text(
                    (if (access.includes(feature)) "✓ " else "· ") + premiumFeatureLabel(feature),
                    color = if (access.includes(feature)) Palette.accent else Palette.textPrimary,
                    style = AlvovelType.body,
                )
            }
        }
        if (!access.isPremium) {
            if (billingState.plans.isEmpty()) {
                Text(
                    alvovelText("Plans are not available right now.", "Les offres ne sont pas disponibles pour le moment."),
                    color = Palette.textSecondary,
                    style = AlvovelType.subhead,
                )
            } else {
                billingState.plans.forEach { plan ->
                    Button(onClick = { onPurchase(plan.basePlanId) }, modifier = Modifier.fillMaxWidth()) {
                        Text(alvovelDisplayText(listOfNotNull(plan.label, plan.price, plan.trialLabel).joinToString(" · ")))
                    }
                }
            }
            TextButton(onClick = onRestore) {
                Text(alvovelText("Restore purchases", "Restaurer les achats"), color = Palette.accent)
            }
        }
    }
}
