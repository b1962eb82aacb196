/*
 * Turns logged lifestyle events into two outputs: pre-sleep guidance cards about caffeine and
 * alcohol, and per-day exposure observations for late sugar, sodium and fiber. The guidance
 * overloads look at fixed windows before one sleep start, total milligram caffeine and test for
 * alcohol. personalObservations groups calorie-bearing meals by local day and keeps only completed
 * nutrition days where every meal has a usable amount. It then labels each day as exposed or
 * unexposed from quartiles of that person's own values. Nothing is stored between calls; the zone
 * passed in decides which calendar day an event belongs to.
 */
package app.alvovel.analytics

import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventType
import java.time.Instant
import java.time.ZoneId
import kotlin.math.ceil

object NutrientResponseSystem {
    /**
     * personalObservations ignores windows whose start is not positive or whose end is not after
     * the start.
     */
    data class SleepWindow(val startEpochSec: Long, val endEpochSec: Long)

    enum class EvidenceTier { ESTABLISHED_GUARDRAIL, PERSONAL_HYPOTHESIS, INSUFFICIENT }

    /** Product guidance only; this object never changes core scores. */
    data class Guidance(
        val key: String,
        val tier: EvidenceTier,
        val title: String,
        val explanation: String,
        val canChangeCoreScores: Boolean = false
    )

    /**
     * The window test counts only events at or before sleep start and at most six hours earlier.
     * With sleep at 23:00, a 17:30 coffee (5.5 h earlier) counts, but a 16:00 one (7 h) or one
     * after 23:00 does not. A non-positive sleep start yields no guidance.
     */
    fun immediateGuidance(events: List<LifestyleEvent>, sleepStartEpochSec: Long): List<Guidance> {
        if (sleepStartEpochSec <= 0L) return emptyList()
        val canonical = LifestylePatternObservationMapper.canonicalEvents(events)
        val lateCaffeineMg = canonical.asSequence()
            .filter { it.type == LifestyleEventType.CAFFEINE }
            .filter { sleepStartEpochSec - it.occurredAtEpochSec in 0..CAFFEINE_WINDOW_SECONDS }
            .mapNotNull { event -> event.amount?.takeIf { event.unit == "mg" && it.isFinite() && it >= 0.0 } }
            .sum()
        val presleepAlcohol = canonical.any {
            it.type == LifestyleEventType.ALCOHOL &&
                sleepStartEpochSec - it.occurredAtEpochSec in 0..ALCOHOL_WINDOW_SECONDS
        }
        return buildList {
            // A total of at least 200 mg gets the guardrail card; for example, 150 + 80.7 gives
            // 230.7, shown as 230 because toInt truncates. Any total between 0 and 200 gets the
            // personal card, and a total of exactly 0 gets neither.
            if (lateCaffeineMg >= SUBSTANTIAL_CAFFEINE_MG) {
                add(
                    Guidance(
                        key = "substantial_late_caffeine",
                        tier = EvidenceTier.ESTABLISHED_GUARDRAIL,
                        title = "Late caffeine may reduce tonight's sleep",
                        explanation = "${lateCaffeineMg.toInt()} mg was logged within six hours of sleep. Individual sensitivity varies; Alvovel will compare this with your own nights."
                    )
                )
            } else if (lateCaffeineMg > 0.0) {
                add(
                    Guidance(
                        key = "late_caffeine_personal",
                        tier = EvidenceTier.PERSONAL_HYPOTHESIS,
                        title = "Watch your caffeine timing",
                        explanation = "Caffeine was logged within six hours of sleep, but the dose is below Alvovel's conservative immediate-warning threshold. Personal outcomes decide whether it matters for you."
                    )
                )
            }
            // Alcohol is checked on its own and ignores amount, so the result holds at most two
            // cards.
            if (presleepAlcohol) {
                add(
                    Guidance(
                        key = "presleep_alcohol",
                        tier = EvidenceTier.ESTABLISHED_GUARDRAIL,
                        title = "Alcohol may disrupt tonight's recovery",
                        explanation = "Alcohol was explicitly logged near sleep. Alvovel will check measured sleep and overnight autonomic outcomes without diagnosing an effect in advance."
                    )
                )
            }
        }
    }

    /**
     * Reads caffeine and alcohol events straight from the context by kind, with no canonicalEvents
     * step. Unlike the list overload, caffeine without a usable mg amount can still raise the
     * personal card.
     */
    fun immediateGuidance(context: CoachContext, sleepStartEpochSec: Long): List<Guidance> {
        if (sleepStartEpochSec <= 0L) return emptyList()
        val lateCaffeineMg = context.events(CoachContext.EventKind.CAFFEINE).asSequence()
            .filter { sleepStartEpochSec - it.occurredAtEpochSec in 0..CAFFEINE_WINDOW_SECONDS }
            .mapNotNull { event -> event.amount?.takeIf { event.unit == "mg" && it.isFinite() && it >= 0.0 } }
            .sum()
        // True when any in-window caffeine entry has no amount or a unit other than "mg". It only
        // matters when the mg total stays below 200, because the guardrail branch is tested first.
        val lateMealWithUnknownCaffeine = context.events(CoachContext.EventKind.CAFFEINE)
            .any { event ->
                sleepStartEpochSec - event.occurredAtEpochSec in 0..CAFFEINE_WINDOW_SECONDS &&
                    (event.amount == null || event.unit != "mg")
            }
        val presleepAlcohol = context.events(CoachContext.EventKind.ALCOHOL)
            .any { sleepStartEpochSec - it.occurredAtEpochSec in 0..ALCOHOL_WINDOW_SECONDS }
        return buildList {
            if (lateCaffeineMg >= SUBSTANTIAL_CAFFEINE_MG) {
                add(
                    Guidance(
                        key = "substantial_late_caffeine",
                        tier = EvidenceTier.ESTABLISHED_GUARDRAIL,
                        title = "Late caffeine may reduce tonight's sleep",
                        explanation = "${lateCaffeineMg.toInt()} mg was logged within six hours of sleep. Individual sensitivity varies; Alvovel will compare this with your own nights."
                    )
                )
            } else if (lateCaffeineMg > 0.0 || lateMealWithUnknownCaffeine) {
                add(
                    Guidance(
                        key = "late_caffeine_personal",
                        tier = EvidenceTier.PERSONAL_HYPOTHESIS,
                        title = "Watch your caffeine timing",
                        explanation = "Caffeine was logged within six hours of sleep. The amount or personal response is not strong enough for a universal effect claim."
                    )
                )
            }
            if (presleepAlcohol) {
                add(
                    Guidance(
                        key = "presleep_alcohol",
                        tier = EvidenceTier.ESTABLISHED_GUARDRAIL,
                        title = "Alcohol may disrupt tonight's recovery",
                        explanation = "Alcohol was explicitly logged near sleep. Alvovel will verify the measured overnight response rather than assume its size."
                    )
                )
            }
        }
    }

    fun personalObservations(
        events: List<LifestyleEvent>,
        sleeps: List<SleepWindow>,
        completedNutritionDays: Set<String>,
        zoneId: ZoneId = ZoneId.systemDefault()
    ): List<PersonalPatternEngine.Observation> {
        // Only meals whose caloriesKcal parses to a value above zero take part.
        val meals = LifestylePatternObservationMapper.canonicalEvents(events)
            .filter { it.type == LifestyleEventType.MEAL && it.calorieBearing() }
        if (meals.isEmpty() || completedNutritionDays.isEmpty()) return emptyList()
        val mealsByDay = meals.groupBy { it.localDay(zoneId) }
        // Each sleep is keyed by the local date three hours before it starts. A sleep at 01:30
        // therefore pairs with the previous day's meals, and one at 23:00 with the same day's. If
        // two sleeps share a key, associateBy keeps the later one in the list.
        val sleepsByExposureDay = sleeps.asSequence()
            .filter { it.startEpochSec > 0L && it.endEpochSec > it.startEpochSec }
            .associateBy { Instant.ofEpochSecond(it.startEpochSec - LATE_MEAL_SECONDS).atZone(zoneId).toLocalDate().toString() }
        // Sums sugar from that day's meals in the three hours before the paired sleep. A day with
        // no paired sleep returns NaN, which completeValues then drops. Meals outside the window
        // add nothing, but they still need a known sugar amount for the day to qualify.
        val lateSugar = completeValues(completedNutritionDays, mealsByDay, "sugarG") { day, dayMeals ->
            val sleep = sleepsByExposureDay[day] ?: return@completeValues Double.NaN
            dayMeals.asSequence()
                .filter { sleep.startEpochSec - it.occurredAtEpochSec in 0..LATE_MEAL_SECONDS }
                .sumOf { it.knownAmount("sugarG") ?: 0.0 }
        }
        // Sodium and fiber are whole-day totals over all of that day's meals.
        val sodium = completeValues(completedNutritionDays, mealsByDay, "sodiumMg") { _, dayMeals -> dayMeals.sumOf { it.knownAmount("sodiumMg") ?: 0.0 } }
        val fiber = completeValues(completedNutritionDays, mealsByDay, "fiberG") { _, dayMeals -> dayMeals.sumOf { it.knownAmount("fiberG") ?: 0.0 } }
        return buildList {
            addAll(relativeTailObservations(lateSugar, PersonalPatternEngine.Exposure.LATE_HIGH_SUGAR, highTail = true))
            addAll(relativeTailObservations(sodium, PersonalPatternEngine.Exposure.HIGH_SODIUM_DAY, highTail = true))
            addAll(relativeTailObservations(fiber, PersonalPatternEngine.Exposure.LOW_FIBER_DAY, highTail = false))
        }
    }

    /** Skips days without meals or with any meal missing a known amount for [key]. */
    private fun completeValues(
        nutritionDays: Set<String>,
        mealsByDay: Map<String, List<LifestyleEvent>>,
        key: String,
        valueForDay: (String, List<LifestyleEvent>) -> Double
    ): List<DayValue> = nutritionDays.mapNotNull { day ->
        val meals = mealsByDay[day].orEmpty()
        if (meals.isEmpty() || meals.any { it.knownAmount(key) == null }) return@mapNotNull null
        // The finite, non-negative filter applied after this step is what removes the NaN returned
        // for late-sugar days that have no sleep.
        DayValue(day, valueForDay(day, meals))
    }.filter { it.value.isFinite() && it.value >= 0.0 }

    /**
     * Needs at least 12 days and an interquartile spread above 0.01. With values 1 to 12, q1 =
     * 3.75, q2 = 6.5 and q3 = 9.25. For a high tail, days 10 to 12 are exposed, days 1 to 6 are
     * unexposed and days 7 to 9 are dropped. For a low tail, days 1 to 3 are exposed, days 7 to 12
     * are unexposed and days 4 to 6 are dropped.
     */
    private fun relativeTailObservations(
        values: List<DayValue>,
        exposure: PersonalPatternEngine.Exposure,
        highTail: Boolean
    ): List<PersonalPatternEngine.Observation> {
        if (values.size < MIN_DISTRIBUTION_DAYS) return emptyList()
        val sorted = values.map { it.value }.sorted()
        val q1 = percentile(sorted, 0.25)
        val q2 = percentile(sorted, 0.50)
        val q3 = percentile(sorted, 0.75)
        if (q3 - q1 <= MIN_VARIATION) return emptyList()
        return values.mapNotNull { value ->
            val exposed = when {
                // A value equal to both q3 and q2 counts as exposed, because this branch is tested
                // first.
                highTail && value.value >= q3 -> true
                highTail && value.value <= q2 -> false
                highTail -> null
                value.value <= q1 -> true
                value.value >= q2 -> false
                else -> null
            } ?: return@mapNotNull null
            PersonalPatternEngine.Observation(value.day, exposure, exposed)
        }
    }

    private fun percentile(sorted: List<Double>, quantile: Double): Double {
        // Position is lastIndex × quantile, and the value is linearly interpolated between the two
        // nearest ranks. The list must be non-empty, which the 12-day minimum ensures.
        val position = ((sorted.lastIndex) * quantile).coerceIn(0.0, sorted.lastIndex.toDouble())
        val lower = position.toInt()
        val upper = ceil(position).toInt()
        if (lower == upper) return sorted[lower]
        return sorted[lower] + (sorted[upper] - sorted[lower]) * (position - lower)
    }

    private fun LifestyleEvent.calorieBearing(): Boolean =
        attributes["caloriesKcal"]?.toDoubleOrNull()?.let { it > 0.0 } == true

    /**
     * Returns null for a missing, unparsable, infinite, NaN or negative value, and any such meal
     * disqualifies its whole day in completeValues.
     */
    private fun LifestyleEvent.knownAmount(key: String): Double? =
        attributes[key]?.toDoubleOrNull()?.takeIf { it.isFinite() && it >= 0.0 }

    /**
     * The ISO date string this produces is the key that completedNutritionDays entries are looked
     * up against.
     */
    private fun LifestyleEvent.localDay(zoneId: ZoneId): String =
        Instant.ofEpochSecond(occurredAtEpochSec).atZone(zoneId).toLocalDate().toString()

    /**
     * The caffeine and alcohol windows are measured back from sleep start; LATE_MEAL_SECONDS
     * serves both as the late-sugar window and as the shift used to assign a sleep to a day.
     */
    private const val CAFFEINE_WINDOW_SECONDS = 6L * 60L * 60L
    private const val ALCOHOL_WINDOW_SECONDS = 4L * 60L * 60L
    private const val LATE_MEAL_SECONDS = 3L * 60L * 60L
    private const val SUBSTANTIAL_CAFFEINE_MG = 200.0
    private const val MIN_DISTRIBUTION_DAYS = 12
    private const val MIN_VARIATION = 0.01

    private data class DayValue(val day: String, val value: Double)
}
