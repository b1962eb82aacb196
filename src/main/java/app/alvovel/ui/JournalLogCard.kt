/*
 * Shows and edits a week of yes/no journal answers. Entries live in a remembered state list filled
 * by the local reload function. Both the LaunchedEffect and every switch call reload, so the card
 * always redraws from what the repository returns. Flipping a switch stores the changed copy,
 * notifies the view model that context changed, and then reloads. The sorted list is grouped into
 * one header per day, each followed by a row per answer.
 */
package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.alvovel.data.JournalEntry
import kotlinx.coroutines.launch

/**
 * The journal's yes/no answers of the last week up to [dayKey], newest day first and by question
 * within a day; switching one stores the changed answer. [reloadKey] reloads the answers when it
 * changes.
 */
@Composable
internal fun JournalLogCard(vm: AppViewModel, dayKey: String, reloadKey: Any?) {
    // The scope belongs to this composition, so a pending write is cancelled if the card leaves
    // the screen.
    val scope = rememberCoroutineScope()
    val entries = remember { mutableStateOf<List<JournalEntry>>(emptyList()) }
    suspend fun reload() {
        // Six days back plus dayKey itself gives a seven-day inclusive window. dayKey must be an
        // ISO date, since parse runs outside runCatching.
        val from = java.time.LocalDate.parse(dayKey).minusDays(6).toString()
        // A failed read shows the same empty state as a week with no answers.
        entries.value = runCatching { vm.repo.journal("alvovel-journal", from, dayKey) }.getOrDefault(emptyList())
            .sortedWith(compareByDescending(JournalDaySelector).thenBy(JournalQuestionSelector))
    }
    // Keyed on both, so a new day or a changed reloadKey triggers a reload.
    LaunchedEffect(dayKey, reloadKey) { reload() }

    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(Palette.surfaceRaised)
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(alvovelText("Journal", "Journal"), color = Palette.textPrimary, style = AlvovelType.headline)
        if (entries.value.isEmpty()) {
            Text(alvovelText("No journal answers this week", "Aucune réponse au journal cette semaine"), color = Palette.textTertiary, style = AlvovelType.footnote)
        }
        // groupBy keeps first-occurrence order, so the day groups follow the sort above.
        entries.value.groupBy(JournalDayOf).forEach { (day, answers) ->
            Text(day, color = Palette.textSecondary, style = AlvovelType.subhead)
            answers.forEach { entry ->
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        alvovelDisplayText(entry.question) + (entry.notes?.let { " · ${alvovelDisplayText(it)}" } ?: ""),
                        color = Palette.textPrimary,
                        style = AlvovelType.body,
                        modifier = Modifier.weight(1f),
                    )
                    Switch(
                        checked = entry.answeredYes,
                        onCheckedChange = { yes ->
                            scope.launch {
                                // Store, then notify, then reload. The switch's checked value
                                // comes from entries, so it shows the stored answer only after
                                // reload has finished.
                                vm.repo.upsertJournal(listOf(entry.copy(answeredYes = yes)))
                                vm.notifyContextChanged()
                                reload()
                            }
                        },
                        modifier = Modifier.semantics { contentDescription = "${entry.day} ${entry.question}" },
                    )
                }
            }
        }
    }
}
