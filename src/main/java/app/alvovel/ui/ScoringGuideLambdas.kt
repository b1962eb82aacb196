/*
 * Returns the scoring guide's header close icon and intro card as composable lambdas, which
 * callers pass as slot content. The intro's sentence picks English or French through alvovelText.
 * The legend below it draws one dot per ScoreSection entry.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The scoring guide's header close icon. */
internal fun scoringGuideCloseIcon(): @Composable () -> Unit = {
    Icon(Icons.Filled.Close, contentDescription = alvovelDisplayText("Close"), modifier = Modifier.size(20.dp), tint = GuideText)
}

/** The scoring guide's intro card: what the three daily scores are, with their colour legend. */
internal fun scoringGuideIntro(): @Composable () -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            text = alvovelText(
                "Three daily scores, each compared with your own baseline.",
                "Trois scores quotidiens, chacun comparé à votre propre référence.",
            ),
            style = AlvovelType.subhead,
            color = GuideTextSecondary,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // The legend follows the enum's declaration order, so a new ScoreSection entry gets
            // its dot here without any edit.
            ScoreSection.entries.forEach { LegendDot(it) }
        }
    }
}
