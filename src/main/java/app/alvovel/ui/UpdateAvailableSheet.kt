/*
 * Renders the panel shown for an available release: a badge with the version, the release title,
 * up to four lines of notes, three buttons and a footnote. It keeps no state and does no work
 * itself. Each button only calls the matching onUpdate, onDetails or onLater callback, so
 * installing, showing details and dismissing are left to the caller. Fixed labels pass an English
 * and a French string to alvovelText. The release title and notes use their French fields when the
 * current Alvovel language is French.
 */
package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import app.alvovel.update.UpdateCheck

@Composable
fun UpdateAvailableSheet(
    release: UpdateCheck.Release,
    onUpdate: () -> Unit,
    onDetails: () -> Unit,
    onLater: () -> Unit,
) {
    // One accent colour at several alphas tints the icon, badge fill and border, version line,
    // note bullets and primary button, so changing it restyles all of them together.
    val accent = Color(0xFF6DE7E1)
    // Read from the composition, so the title and notes below are chosen again whenever this
    // composable recomposes.
    val language = LocalAlvovelLanguage.current
    // In French the title falls back to the English title when titleFr is null. For example,
    // titleFr = null and title = "Faster sync" shows "Faster sync". In English titleFr is never
    // read.
    val title = if (language == AlvovelLanguage.FRENCH) release.titleFr ?: release.title else release.title
    // Follows the same fallback as the title: notesFr is used only when the language is French and
    // notesFr is not null.
    val notes = if (language == AlvovelLanguage.FRENCH) release.notesFr ?: release.notes else release.notes

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                Brush.verticalGradient(
                    listOf(Color(0xFF061525), Color(0xFF020811))
                )
            )
            .navigationBarsPadding()
            .padding(horizontal = 20.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(46.dp)
                    .background(accent.copy(alpha = 0.12f), CircleShape)
                    .border(0.8.dp, accent.copy(alpha = 0.46f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.Download,
                    contentDescription = null,
                    tint = accent,
                    modifier = Modifier.size(23.dp),
                )
            }
            // weight(1f) gives this column whatever width is left after the 46dp badge and the
            // 12dp gap, so long headings wrap within it.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    alvovelText("Alvovel update available", "Mise à jour Alvovel disponible"),
                    color = Color.White,
                    style = AlvovelType.title2,
                    maxLines = 2,
                )
                // Both language variants are the same string, so only the version value changes
                // what is shown.
                Text(
                    alvovelText("Version ${release.version}", "Version ${release.version}"),
                    color = accent.copy(alpha = 0.82f),
                    style = AlvovelType.captionNumber,
                    maxLines = 1,
                )
            }
        }

        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                alvovelDisplayText(title),
                color = Color.White.copy(alpha = 0.94f),
                style = AlvovelType.headline,
                maxLines = 2,
            )
            // Notes are split into lines, blank lines are dropped and at most four are shown. For
            // example, "Fix\n\nSpeed\nA\nB\nC" shows Fix, Speed, A and B, and drops C. Empty notes
            // produce no rows.
            notes.lineSequence()
                .filter { it.isNotBlank() }
                .take(4)
                .forEach { line ->
                    Row(horizontalArrangement = Arrangement.spacedBy(9.dp), verticalAlignment = Alignment.Top) {
                        // Bullet dot. The row aligns to the top, so the 7dp top padding places the
                        // 4dp dot beside the first line of a wrapped note rather than against the
                        // row's upper edge.
                        Box(
                            modifier = Modifier
                                .padding(top = 7.dp)
                                .size(4.dp)
                                .background(accent, CircleShape),
                        )
                        // weight(1f) lets the note wrap in the width left beside the bullet. It
                        // has no maxLines, so a long line can take several rows.
                        Text(
                            alvovelDisplayText(line),
                            modifier = Modifier.weight(1f),
                            color = Color.White.copy(alpha = 0.70f),
                            style = AlvovelType.body,
                        )
                    }
                }
        }

        // Primary action, full width and 52dp tall. It only calls onUpdate.
        Button(
            onClick = onUpdate,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(8.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = accent,
                contentColor = Color(0xFF021014),
            ),
        ) {
            // maxLines = 1 with softWrap = false keeps the label on one line inside the
            // fixed-height button.
            Text(
                alvovelText("Review update", "Lancer la mise à jour"),
                style = AlvovelType.headline,
                maxLines = 1,
                softWrap = false,
            )
        }

        // SpaceBetween puts the details button at the start of the row and the later button at the
        // end.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Button(
                onClick = onDetails,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White.copy(alpha = 0.07f),
                    contentColor = Color.White.copy(alpha = 0.76f),
                ),
            ) {
                Text(
                    alvovelText("View details", "Voir les détails"),
                    style = AlvovelType.subheadline,
                    softWrap = false,
                )
            }
            // The transparent container makes this read as a text-only action, less prominent than
            // the details button.
            Button(
                onClick = onLater,
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.Transparent,
                    contentColor = Color.White.copy(alpha = 0.58f),
                ),
            ) {
                Text(
                    alvovelText("Later", "Plus tard"),
                    style = AlvovelType.subheadline,
                    softWrap = false,
                )
            }
        }

        // Footnote text shown in both languages. It renders only text and triggers no action.
        Text(
            alvovelText(
                "Android will ask you to confirm. Your current Alvovel installation and local data stay in place.",
                "Android vous demandera de confirmer. Votre installation Alvovel et vos données locales restent en place.",
            ),
            color = Color.White.copy(alpha = 0.42f),
            style = AlvovelType.footnote,
        )
    }
}
