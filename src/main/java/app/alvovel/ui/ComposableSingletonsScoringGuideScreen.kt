/*
 * Holds the scoring guide's composable content as top-level lambda values, so each is created once
 * when the file's values initialise and then reused. Each visible string goes through alvovelText,
 * with English first and French second. confidenceExplainer stacks a headline, a row of three
 * pills and an explanatory paragraph, spaced 12dp apart.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

/**
 * scoringGuideCloseIcon() runs once at initialisation, and every use shares the lambda it returns.
 */
internal val guideCloseIcon: @Composable () -> Unit = scoringGuideCloseIcon()

internal val guideIntro: @Composable () -> Unit = scoringGuideIntro()

internal val confidenceExplainer: @Composable () -> Unit =
    {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(
                text = alvovelText("How sure is Alvovel?", "Quel est le niveau de confiance de Alvovel?"),
                style = AlvovelType.headline,
                color = GuideText,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // The pills pair Solid with Positive, Building with Warning and Calibrating with
                // Neutral, and all three pass true positionally.
                StatePill(label = alvovelText("Solid", "Solide"), tone = StrandTone.Positive, true)
                StatePill(label = alvovelText("Building", "En formation"), tone = StrandTone.Warning, true)
                StatePill(label = alvovelText("Calibrating", "Étalonnage"), tone = StrandTone.Neutral, true)
            }
            // The paragraph explains the labels in the reverse order of the pills, from
            // Calibrating to Solid.
            Text(
                text =
                    alvovelText(
                        "Every score carries an honesty label. Calibrating means Alvovel is still learning your baseline or lacks enough data. Building means there is enough to show, but the evidence is thin. Solid means the required inputs are present. When Alvovel cannot compute a score honestly, it shows no score instead of inventing one.",
                        "Chaque score porte une indication de confiance. Étalonnage signifie que Alvovel apprend encore votre référence ou manque de données. En formation signifie que les données suffisent pour afficher un résultat, mais restent limitées. Solide signifie que les données requises sont présentes. Lorsque Alvovel ne peut pas calculer honnêtement un score, il n'en affiche aucun plutôt que d'en inventer un.",
                    ),
                style = AlvovelType.subhead,
                color = GuideTextSecondary,
            )
        }
    }

/**
 * Because its receiver is RowScope, this lambda fits only slots typed as row content, such as a
 * button's content.
 */
internal val gotItLabel: @Composable RowScope.() -> Unit =
    {
        Text(text = alvovelText("Got it", "Compris"), style = AlvovelType.captionNumber)
    }
