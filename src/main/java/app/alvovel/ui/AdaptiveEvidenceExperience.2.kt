/*
 * Renders an evidence panel for one app surface, drawing every string from the state that
 * AdaptiveEvidenceExperience.surface returns for the given surface and coverage. The panel stacks
 * an eyebrow marked with an accent dot, a title and a body. Below them, a two-column key shows the
 * available and withheld evidence labels. The language is read once from LocalAlvovelLanguage and
 * passed as a flag to the private text helper, which picks between each French and English pair.
 */
package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun AdaptiveEvidencePanel(
    surface: AdaptiveEvidenceExperience.Surface,
    coverage: AdaptiveEvidenceExperience.Coverage,
    modifier: Modifier = Modifier,
) {
    // All visible text comes from this state, while the accent and layout are chosen here.
    val state = AdaptiveEvidenceExperience.surface(surface, coverage)
    val language = LocalAlvovelLanguage.current
    // Any language other than FRENCH falls back to the English strings.
    val french = language == AlvovelLanguage.FRENCH
    // This when has no else branch, so adding a Surface value fails to compile until it gets an
    // accent here.
    val accent = when (surface) {
        AdaptiveEvidenceExperience.Surface.SIGNALS -> Color(0xFF68EAF2)
        AdaptiveEvidenceExperience.Surface.SLEEP -> Color(0xFFA18BFF)
        AdaptiveEvidenceExperience.Surface.EXERTION -> Color(0xFFFFC45D)
        AdaptiveEvidenceExperience.Surface.LONGEVITY -> Color(0xFF70E5B8)
        AdaptiveEvidenceExperience.Surface.COACH -> Color(0xFF58E7C8)
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xC4051119))
            .padding(horizontal = 18.dp, vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(9.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(7.dp)
                    .clip(CircleShape)
                    .background(accent)
            )
            Text(
                text = text(french, state.eyebrowFr, state.eyebrowEn),
                style = AlvovelType.caption.copy(fontWeight = FontWeight.SemiBold),
                color = accent,
            )
        }
        Text(
            text = text(french, state.titleFr, state.titleEn),
            style = AlvovelType.title2,
            color = Color.White,
        )
        Text(
            text = text(french, state.bodyFr, state.bodyEn),
            style = AlvovelType.body,
            color = Color.White.copy(alpha = 0.72f),
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both keys take weight 1f, so they split the row width equally. The withheld dot's
            // fixed color matches the EXERTION accent, so on that surface both dots look the same.
            EvidenceKey(accent, text(french, state.availableFr, state.availableEn), Modifier.weight(1f))
            EvidenceKey(Color(0xFFFFC45D), text(french, state.withheldFr, state.withheldEn), Modifier.weight(1f))
        }
    }
}

@Composable
private fun EvidenceKey(color: Color, label: String, modifier: Modifier = Modifier) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The row aligns to Top, so the 5dp top padding lowers the dot toward the first line of a
        // label that may wrap.
        Box(
            Modifier
                .padding(top = 5.dp)
                .size(5.dp)
                .clip(CircleShape)
                .background(color)
        )
        Text(
            text = label,
            style = AlvovelType.footnote,
            color = Color.White.copy(alpha = 0.64f),
        )
    }
}

private fun text(french: Boolean, fr: String, en: String): String = if (french) fr else en
