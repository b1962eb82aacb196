/*
 * Renders the summary shown after a strength session as a column of four text lines: a heading,
 * the reported session-RPE load taken from the response read, the heart-rate exertion value from
 * the report's row when it exists, and a note on when capacity changes. For each line, choose
 * picks one of two strings based on the language.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.alvovel.data.WorkoutResponseRead
import kotlin.math.roundToInt

/**
 * Reads only read.internalLoadAu and report.row.strain and keeps no state of its own, so its
 * output depends entirely on its arguments.
 */
@Composable
internal fun StrengthCompletionContent(
    language: AlvovelLanguage,
    read: WorkoutResponseRead,
    report: CompletedStrengthReport
) {
    Column(verticalArrangement = Arrangement.spacedBy(7.dp)) {
        Text(
            alvovelDisplayText("TWO-AXIS SESSION"),
            color = Palette.effortColor,
            style = AlvovelType.overline
        )
        Text(
            choose(
                language,
                "Muscular demand · ${read.internalLoadAu} reported session-RPE points",
                "Demande musculaire · ${read.internalLoadAu} points séance-RPE déclarés"
            ),
            color = Color.White,
            style = AlvovelType.headline
        )
        // A null strain selects the unavailable message. Any other value is rounded to the nearest
        // whole number, so 41.5 shows as 42 and 41.4 as 41.
        val strain = report.row.strain
        Text(
            strain?.let {
                choose(language, "Cardiovascular Exertion · ${it.roundToInt()} from live HR", "Effort cardiovasculaire · ${it.roundToInt()} selon la FC en direct")
            } ?: choose(language, "Cardiovascular Exertion unavailable · no supported HR curve", "Effort cardiovasculaire indisponible · aucune courbe de FC prise en charge"),
            color = Color.White.copy(alpha = .66f),
            style = AlvovelType.subhead
        )
        // This caption is drawn dimmer than the exertion line (alpha .48 against .66), which ranks
        // it below the two measured values in emphasis.
        Text(
            choose(
                language,
                "Capacity updates only after the shared body model settles and the personal strength gate is mature.",
                "La Capacité se met à jour seulement après la stabilisation du modèle corporel partagé et de l'étalonnage personnel de force."
            ),
            color = Color.White.copy(alpha = .48f),
            style = AlvovelType.caption
        )
    }
}
