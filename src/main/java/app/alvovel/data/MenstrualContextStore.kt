/*
 * Stores a day's cycle flow, symptoms and phase as one lifestyle event named after that day.
 */
package app.alvovel.data

import java.time.LocalDate
import java.time.ZoneId

/**
 * Saves the day's cycle context as one timeline event (replacing an earlier one of that day);
 * a context without evidence is not saved.
 */
suspend fun saveMenstrualContext(repo: WhoopRepository, day: String, nowEpochSec: Long, context: MenstrualContext) {
    // Checked first, so a context without evidence leaves whatever is stored untouched.
    if (!context.hasEvidence) return
    val date = LocalDate.parse(day)
    val zone = ZoneId.systemDefault()
    // The id and source id come from the day alone, so every save for one day carries the same
    // ones.
    val event = LifestyleEvent(
        id = "cycle-context-$day",
        type = LifestyleEventType.CYCLE_CONTEXT,
        occurredAtEpochSec = nowEpochSec,
        label = "Cycle context",
        sourceRecordId = "cycle-context:$day",
        attributes = listOfNotNull(
            context.flow?.let { "flow" to it.wireName },
            context.symptoms?.let { "symptoms" to it.wireName },
            context.userKnownPhase?.let { "phase" to it.wireName },
        ).toMap(),
    )
    // The range runs from local midnight to one second before the next, so a 23- or 25-hour day
    // still covers exactly that date.
    LifestyleEventStore(repo).replace(event, date.atStartOfDay(zone).toEpochSecond(), date.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1)
}
