/*
 * Turns the morning check-in answers held in Compose state into stored records: the mood, a
 * MorningCheckIn with levels converted to percentages, and a batch of journal entries for today
 * plus, when the context section was completed, yesterday. It then notifies the view model and
 * calls onDone.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.CheckInStore
import app.alvovel.data.JournalEntry
import app.alvovel.data.MoodStore
import app.alvovel.data.MorningCheckIn
import app.alvovel.data.PainRegion
import java.time.LocalDate

internal suspend fun quickCheckInCapture(vm: AppViewModel, onDone: () -> Unit, mood: MutableState<Int?>, energy: MutableState<Int?>, sleepFeel: MutableState<Int?>, stress: MutableState<Int?>, soreness: MutableState<Int?>, drive: MutableState<Int?>, pain: MutableState<Boolean>, sick: MutableState<Boolean>, painRegions: MutableState<Set<PainRegion>>, contextCompleted: MutableState<Boolean>, lateCaffeine: MutableState<Boolean>, alcohol: MutableState<Boolean>, lateMeal: MutableState<Boolean>, travel: MutableState<Boolean>, wellHydrated: MutableState<Boolean>) {
    val repo = vm.repo
    val dayKey = journalDayKey(0L)
    // LocalDate.parse needs dayKey to be an ISO date and throws otherwise; evening habits reported
    // in the morning are filed under this previous day.
    val yesterday = LocalDate.parse(dayKey).minusDays(1).toString()
    val todayKey = MoodStore.todayKey()
    // Mood is keyed by MoodStore's own todayKey rather than dayKey, and a null mood skips the
    // write.
    mood.value?.let { MoodStore(vm.repo).setMood(todayKey, it) }
    // Each 1–3 answer becomes a percentage through levelPct, unanswered ones stay null, and the
    // timestamp is in epoch seconds.
    CheckInStore(vm.repo).save(todayKey, MorningCheckIn(energy.value.levelPct(), stress.value.levelPct(), soreness.value.levelPct(), sleepFeel.value.levelPct(), drive.value.levelPct(), pain.value, sick.value, painRegions.value, System.currentTimeMillis() / 1000L))
    // Flags come from the 1–3 scale: soreness counts at 2 or more (null treated as 0), stress only
    // at 3, low motivation only when drive is 1. Context entries are added only if
    // contextCompleted is true; caffeine, alcohol and late meal go to yesterday, travel and
    // hydration to dayKey.
    repo.upsertJournal(listOf(
        JournalEntry("alvovel-journal", dayKey, "Quick check-in", true, mood.value?.let { "Mood " + quickMoodWord(it.toDouble()) } ?: "Structured check-in"),
        JournalEntry("alvovel-journal", dayKey, "Felt sore?", (soreness.value ?: 0) >= 2),
        JournalEntry("alvovel-journal", dayKey, "Felt stressed?", stress.value == 3),
        JournalEntry("alvovel-journal", dayKey, "Felt sick?", sick.value),
        JournalEntry("alvovel-journal", dayKey, "Low motivation?", drive.value == 1),
        JournalEntry("alvovel-journal", dayKey, "Reflection signal: Pain or injury", pain.value),
    ) + if (contextCompleted.value) listOf(
        JournalEntry("alvovel-journal", yesterday, "Late caffeine", lateCaffeine.value),
        JournalEntry("alvovel-journal", yesterday, "Alcohol", alcohol.value),
        JournalEntry("alvovel-journal", yesterday, "Late meal", lateMeal.value),
        JournalEntry("alvovel-journal", dayKey, "Reflection signal: Travel", travel.value),
        JournalEntry("alvovel-journal", dayKey, "Good hydration", wellHydrated.value),
    ) else emptyList())
    // Reached only after every save above returns, so an exception skips both calls.
    vm.notifyContextChanged(); onDone()
}

/**
 * Maps an answer to a percentage, for example 2 gives 55.0; null or any value outside 1–3 gives
 * null.
 */
private fun Int?.levelPct(): Double? = when (this) {
    1 -> 20.0
    2 -> 55.0
    3 -> 85.0
    else -> null
}
