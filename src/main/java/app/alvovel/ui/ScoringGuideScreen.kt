/*
 * Renders a scrollable, full-screen explainer of the three daily scores over a backdrop and a dark
 * gradient, with a fixed header and footer that both call the same close callback. Each ScoreCard
 * reports its root-relative top into a state map keyed by section, and the scroll viewport reports
 * its own top the same way. A LaunchedEffect waits until the requested section has reported,
 * scrolls by the difference, and then sets a highlight state that the matching ScoreCard shows as
 * a thicker, full-colour animated border. GuidePanel gives the intro and confidence cards the same
 * glass styling without any anchoring.
 */
package app.alvovel.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * These colours and the shape are shared by every panel in this file. GuideText and
 * GuideTextSecondary are internal, so other files in the module can use them too.
 */
private val GuideCanvas = Color(0xFF020814)
internal val GuideText = Color(0xFFF4F8FC)
internal val GuideTextSecondary = Color(0xFFBCC9D6)
private val GuideTextTertiary = Color(0xFF7F94A8)
/**
 * The two glass colours form the lower stops of every card gradient, under a tint from the section
 * or the accent.
 */
private val GuideGlassTop = Color(0xE00A1725)
private val GuideGlassBottom = Color(0xF006101C)
private val GuideHairline = Color.White.copy(alpha = 0.12f)
/**
 * Cards clip and border with this same shape, so the fill and the outline corners line up.
 */
private val GuideShape = RoundedCornerShape(8.dp)

/**
 * Full-screen guide explaining how Alvovel's daily scores work. When [initialSection]
 * is given, the guide scrolls to that section and briefly highlights it.
 */
@Composable
fun ScoringGuideScreen(
    onClose: () -> Unit,
    initialSection: ScoreSection? = null
) {
    // The scroll state is held here so that the effect below can drive it while the middle Column
    // reads it through verticalScroll.
    val scroll = rememberScrollState()
    // This is a snapshot state map, so the first write for a section causes recomposition and
    // flips the effect's key from false to true. Values are root-relative y positions in pixels,
    // and each layout pass overwrites them.
    val anchors = remember { mutableStateMapOf<ScoreSection, Int>() }
    // This stays null until the scroll viewport is first placed. The scroll formula treats null as
    // 0.
    val viewportTop = remember { mutableStateOf<Int?>(null) }
    // At most one section is highlighted at a time. Each ScoreCard compares its own section
    // against this value.
    val highlighted = remember { mutableStateOf<ScoreSection?>(null) }

    // Re-runs once the requested section's card has reported its position.
    LaunchedEffect(initialSection, initialSection?.let { anchors[it] != null }) {
        // When initialSection is null, the effect ends at once and the guide opens at the top with
        // no highlight.
        val target = initialSection ?: return@LaunchedEffect
        // The card has not been laid out yet. The effect re-runs when its anchor is first written,
        // because whether the anchor is known is part of the key.
        val anchor = anchors[target] ?: return@LaunchedEffect
        // scroll.value and viewportTop are read only after this 50 ms pause, so the offset is
        // taken from their state after it.
        delay(50)
        // Both values are root-relative, so their difference is the card's distance below the
        // viewport top, added to the current offset. For example, an anchor of 900 with a viewport
        // top of 200 scrolls down by 700 px. Negative results are clamped to 0, because a scroll
        // offset cannot go above the top.
        scroll.animateScrollTo((scroll.value + anchor - (viewportTop.value ?: 0)).coerceAtLeast(0))
        // The highlight is set only after animateScrollTo returns, so the border animation starts
        // once the card has been scrolled into place. The key tracks whether the anchor exists,
        // not its value, so later layout passes that move the card do not restart the scroll.
        highlighted.value = target
        delay(1_600)
        // The highlight is cleared only if it still names this target, so a different section
        // highlighted in the meantime is not wiped.
        if (highlighted.value == target) highlighted.value = null
    }

    Surface(modifier = Modifier.fillMaxSize(), color = GuideCanvas) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The backdrop fills the screen beneath the gradient overlay and all content.
            TimeOfDayNatureBackdrop(modifier = Modifier.fillMaxSize())
            // This overlay sits above the backdrop. Its stops have increasing alpha bytes from top
            // to bottom, so lower content sits on a darker ground.
            Box(
                modifier = Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        listOf(Color(0xA0020916), Color(0xE8051020), Color(0xFE010713))
                    )
                )
            )
            // Only the middle Column scrolls. The header, both hairlines and the footer keep their
            // own heights, and weight(1f) gives the scroll area whatever height is left.
            Column(modifier = Modifier.fillMaxSize()) {
                Header(onClose)
                Hairline()
                // Modifier order matters here. onGloballyPositioned comes before verticalScroll,
                // so it measures the fixed viewport, and its y does not change while the content
                // scrolls. Padding comes after verticalScroll, so the 18 dp top inset is part of
                // the scrolled content, and a scroll target places the card's top flush with the
                // viewport.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .onGloballyPositioned { viewportTop.value = it.positionInRoot().y.toInt() }
                        .verticalScroll(scroll)
                        .padding(horizontal = 20.dp, vertical = 18.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // The intro, confidence and footer items register no anchor, so only the three
                    // ScoreCards can be scroll targets.
                    IntroCard()
                    // Each ScoreCard pairs a section with its copy. The English and French strings
                    // are passed together to alvovelText.
                    ScoreCard(
                        section = ScoreSection.CHARGE,
                        headline = alvovelText(
                            "Recovery — how ready is your body?",
                            "Récupération — à quel point votre corps est-il prêt?"
                        ),
                        body = alvovelText(
                            "Recovery compares your morning physiology with your own recent baseline, rather than judging a raw number against somebody else.\n\nHRV and resting heart rate lead the estimate. Respiration and skin-temperature stability add context when reliable measurements are available. Sleep is scored separately so one poor night is not counted twice.\n\nAlvovel needs enough consistent nights from the same source before it treats small changes as meaningful.",
                            "La récupération compare votre physiologie matinale à votre propre référence récente plutôt que de juger une valeur brute selon celle d'une autre personne.\n\nLa VFC et la fréquence cardiaque au repos guident l'estimation. La stabilité de la respiration et de la température cutanée ajoute du contexte lorsque des mesures fiables sont disponibles. Le sommeil est évalué séparément afin qu'une mauvaise nuit ne soit pas comptée deux fois.\n\nAlvovel a besoin d'un nombre suffisant de nuits cohérentes provenant de la même source avant de considérer de petits changements comme significatifs."
                        ),
                        evidenceNote = alvovelText(
                            "Recovery is Alvovel's own 0–100 physiology estimate. Breathing rate, SpO₂ and skin temperature remain supporting Signals unless reliable personal evidence shows that they improve the estimate.",
                            "La récupération est l'estimation physiologique de Alvovel sur 100. La fréquence respiratoire, la SpO₂ et la température cutanée restent des signaux complémentaires, sauf si des données personnelles fiables montrent qu'elles améliorent l'estimation."
                        ),
                        highlighted = highlighted.value == ScoreSection.CHARGE,
                        onPositioned = { anchors[ScoreSection.CHARGE] = it }
                    )
                    // Each card's highlighted check and its onPositioned write must use the same
                    // section. If the two disagree, the scroll lands on one card while another one
                    // lights up.
                    ScoreCard(
                        section = ScoreSection.EFFORT,
                        headline = alvovelText(
                            "Exertion — how much demand did your body take on?",
                            "Effort — quelle demande votre corps a-t-il supportée?"
                        ),
                        body = alvovelText(
                            "Exertion tracks how much cardiovascular and muscular demand accumulated today. Sustained hard work matters more than easy movement, while ordinary rest does not create training load.\n\nHeart-rate zones use your own resting and maximum heart-rate anchors when those are available. Strength sessions also use workout type and perceived effort because heart rate alone can miss muscular demand.",
                            "L'effort suit la demande cardiovasculaire et musculaire accumulée aujourd'hui. Un travail intense et soutenu compte davantage qu'un mouvement facile, tandis que le repos ordinaire ne crée pas de charge d'entraînement.\n\nLes zones cardiaques utilisent vos propres fréquences au repos et maximale lorsqu'elles sont disponibles. Les séances de musculation utilisent aussi le type d'entraînement et l'effort perçu, car la fréquence cardiaque seule peut sous-estimer la demande musculaire."
                        ),
                        evidenceNote = alvovelText(
                            "Exertion is Alvovel's own 0–100 demand estimate. Measured heart-rate duration leads cardiovascular load; session type and optional perceived effort add context instead of inventing missing physiology.",
                            "L'effort est l'estimation de demande de Alvovel sur 100. La durée mesurée dans les zones cardiaques guide la charge cardiovasculaire; le type de séance et l'effort perçu facultatif ajoutent du contexte sans inventer de physiologie manquante."
                        ),
                        highlighted = highlighted.value == ScoreSection.EFFORT,
                        onPositioned = { anchors[ScoreSection.EFFORT] = it }
                    )
                    // The REST card is the last anchored card. A target near the bottom may ask
                    // for more offset than the content allows, and animateScrollTo stops at the
                    // scroll maximum.
                    ScoreCard(
                        section = ScoreSection.REST,
                        headline = alvovelText(
                            "Sleep — how restorative was your sleep?",
                            "Sommeil — à quel point votre nuit a-t-elle été réparatrice?"
                        ),
                        body = alvovelText(
                            "Sleep combines duration versus your personal need, continuity, timing regularity, and stage balance. No single stage target can make or break the score.\n\nAlvovel treats wearable stages as estimates and compares patterns over time. The drivers explain what helped or limited the night without exposing a gameable formula.",
                            "Le sommeil combine la durée par rapport à votre besoin personnel, la continuité, la régularité des horaires et l'équilibre des stades. Aucune cible de stade ne peut à elle seule déterminer le score.\n\nAlvovel traite les stades du dispositif comme des estimations et compare les tendances au fil du temps. Les facteurs expliquent ce qui a aidé ou limité la nuit sans exposer une formule facile à manipuler."
                        ),
                        evidenceNote = alvovelText(
                            "Sleep is Alvovel's own sleep-quality estimate. It explains the measured night and its uncertainty; it does not reproduce another app's private score.",
                            "Le sommeil est l'estimation de qualité du sommeil de Alvovel. Il explique la nuit mesurée et son incertitude sans reproduire le score privé d'une autre application."
                        ),
                        highlighted = highlighted.value == ScoreSection.REST,
                        onPositioned = { anchors[ScoreSection.REST] = it }
                    )
                    ConfidenceCard()
                    FooterNote()
                }
                // The footer hairline and Footer sit outside the scroll area, so the close button
                // stays visible at every scroll offset.
                Hairline()
                Footer(onClose)
            }
        }
    }
}

/**
 * Header row: the text column takes weight(1f), so the 40 dp close button always keeps its size at
 * the end of the row.
 */
@Composable
private fun Header(onClose: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(20.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Overline(text = alvovelText("Your daily scores", "Vos scores quotidiens"), color = Palette.accent)
            Text(
                text = alvovelDisplayText("How your scores work"),
                color = GuideText,
                style = AlvovelType.display(26f)
            )
            Text(
                text = alvovelText("Recovery · Exertion · Sleep", "Récupération · Effort · Sommeil"),
                color = GuideTextSecondary,
                style = AlvovelType.caption
            )
        }
        // clip comes before background, so the fill is circular, and the border is drawn with the
        // same CircleShape on top of it.
        IconButton(
            onClick = onClose,
            modifier = Modifier
                .size(40.dp)
                .clip(CircleShape)
                .background(Color(0x99101F30))
                .border(1.dp, GuideHairline, CircleShape)
        ) {
            guideCloseIcon()
        }
    }
}

/**
 * Wraps guideIntro in a GuidePanel with the default accent.
 */
@Composable
private fun IntroCard() = GuidePanel {
    guideIntro()
}

/**
 * Draws an 8 dp dot in the section's domain colour next to its label, using the secondary text
 * colour.
 */
@Composable
internal fun LegendDot(section: ScoreSection) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(section.domain.color))
        Text(text = alvovelDisplayText(section.label), color = GuideTextSecondary, style = AlvovelType.caption)
    }
}

/**
 * Draws one score card: a tinted glass box, a large icon disc and a small labelled icon, the
 * headline, the body, a divider and an italic evidence note. The section supplies the colours,
 * icon and label, and the caller supplies the copy. onPositioned receives the card's root-relative
 * top in pixels on each layout pass.
 */
@Composable
private fun ScoreCard(
    section: ScoreSection,
    headline: String,
    body: String,
    evidenceNote: String,
    highlighted: Boolean,
    onPositioned: (Int) -> Unit
) {
    val domain = section.domain
    // Only the border colour animates, between the full domain colour and a 20% alpha copy. The
    // border width switches at once between 2 dp and 1 dp.
    val border by animateColorAsState(
        targetValue = if (highlighted) domain.color else domain.color.copy(alpha = 0.20f),
        label = "scoreCardHighlight"
    )
    // onGloballyPositioned comes first, so it reports the top of the card's outer bounds before
    // clipping and padding. Because this root-relative y moves as the page scrolls, the effect
    // adds scroll.value back to turn it into a content offset.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .onGloballyPositioned { onPositioned(it.positionInRoot().y.toInt()) }
            .clip(GuideShape)
            .background(
                Brush.verticalGradient(
                    listOf(domain.color.copy(alpha = 0.13f), GuideGlassTop, GuideGlassBottom)
                )
            )
            .border(if (highlighted) 2.dp else 1.dp, border, GuideShape)
            .padding(20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // The 64 dp disc shows the icon in domain.bright over a 10% fill and a 46% border,
                // both in the domain colour. The 16 dp icon beside the label uses the plain domain
                // colour.
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(CircleShape)
                        .background(domain.color.copy(alpha = 0.10f))
                        .border(1.dp, domain.color.copy(alpha = 0.46f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(section.icon, null, modifier = Modifier.size(27.dp), tint = domain.bright)
                }
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(section.icon, null, modifier = Modifier.size(16.dp), tint = domain.color)
                        // The label goes through alvovelDisplayText and is then upper-cased for
                        // the overline style.
                        Text(
                            text = alvovelDisplayText(section.label).uppercase(),
                            color = domain.color,
                            style = AlvovelType.overline
                        )
                    }
                    Text(headline, color = GuideText, style = AlvovelType.headline)
                }
            }
            Text(body, color = GuideTextSecondary, style = AlvovelType.subhead)
            Hairline()
            // The evidence note uses the tertiary colour in italics, so it reads below the body
            // copy.
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(alvovelText("Evidence note", "Note sur les données"), color = domain.color, style = AlvovelType.overline)
                Text(
                    evidenceNote,
                    color = GuideTextTertiary,
                    style = AlvovelType.footnote.copy(fontStyle = FontStyle.Italic)
                )
            }
        }
    }
}

/**
 * Overrides GuidePanel's default accent with a fixed teal, so the confidence card's tint and
 * border differ from the intro card's.
 */
@Composable
private fun ConfidenceCard() = GuidePanel(accent = Color(0xFF63D7C6)) {
    confidenceExplainer()
}

/**
 * This disclaimer scrolls with the content, unlike Footer, which stays fixed below the scroll
 * area.
 */
@Composable
private fun FooterNote() {
    Text(
        text = alvovelText(
            "These are independent estimates from consumer wearable data, informed by published research. They are not medical advice or another app's official scores.",
            "Il s'agit d'estimations indépendantes fondées sur les données d'un dispositif grand public et éclairées par la recherche publiée. Elles ne constituent pas un avis médical ni les scores officiels d'une autre application."
        ),
        modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
        color = GuideTextTertiary,
        style = AlvovelType.footnote
    )
}

/**
 * Arrangement.End places the button at the right edge. The strip's own background sets it apart
 * from the content that scrolls behind the hairline.
 */
@Composable
private fun Footer(onClose: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(0xD9020914))
            .padding(16.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top
    ) {
        Button(
            onClick = onClose,
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Palette.accent, contentColor = Color(0xFF02110F))
        ) { gotItLabel() }
    }
}

/**
 * A full-width 1 dp divider in the hairline colour, used under the header, above the footer and
 * inside each ScoreCard.
 */
@Composable
private fun Hairline() = Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(GuideHairline))

/**
 * Uses the same glass recipe as ScoreCard, with the accent at 10% as the top gradient stop and at
 * 20% as a fixed 1 dp border. It has no highlight and no position reporting, so panels built with
 * it cannot be scroll targets.
 */
@Composable
private fun GuidePanel(
    accent: Color = Palette.accent,
    content: @Composable () -> Unit
) {
    val shape = GuideShape
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Brush.verticalGradient(listOf(accent.copy(alpha = 0.10f), GuideGlassTop, GuideGlassBottom)))
            .border(1.dp, accent.copy(alpha = 0.20f), shape)
            .padding(20.dp),
        contentAlignment = Alignment.TopStart
    ) {
        content()
    }
}
