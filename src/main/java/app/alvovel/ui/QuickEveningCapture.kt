/*
 * Stores three evening flags from Compose state as journal entries, then notifies the view model
 * and calls onDone.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.JournalEntry

// Save the evening context for the current journal day.
internal suspend fun quickEveningCapture(vm: AppViewModel, onDone: () -> Unit, lateCaffeine: MutableState<Boolean>, alcohol: MutableState<Boolean>, lateMeal: MutableState<Boolean>) {
    // Unlike the morning check-in, these entries go on dayKey itself, not the day before.
    val dayKey = journalDayKey(0L)
    vm.repo.upsertJournal(listOf(
        JournalEntry("alvovel-journal", dayKey, "Late caffeine", lateCaffeine.value),
        JournalEntry("alvovel-journal", dayKey, "Alcohol", alcohol.value),
        JournalEntry("alvovel-journal", dayKey, "Late meal", lateMeal.value),
    ))
    vm.notifyContextChanged(); onDone()
}
