/*
 * Answers a free-text Coach question from saved memory by matching English and French phrases,
 * then handing the memory to one of eight builders that each return a title and detail pair.
 * Nothing is stored between calls, so the result depends only on the question and the memory
 * passed in. The phrase groups are checked in a fixed order and the first match wins, so their
 * order decides which builder handles a question.
 */
package app.alvovel.analytics

import java.util.Locale

object CoachMemoryAnswerEngine {
    fun answer(question: String, memory: CoachMemoryState): CoachMemoryAnswer? {
        // This check runs before any matching, so even a recognized question gets null while
        // memory is EMPTY.
        if (memory == CoachMemoryState.EMPTY) return null
        val q = question.lowercase(Locale.US)
        return when {
            listOf("what do you remember", "remember about me", "your memory", "know about me", "de quoi te souviens", "souviens de moi", "ta mémoire", "sais de moi").any(q::contains) -> summary(memory)
            listOf("my goal", "training goal", "what am i training for", "mon objectif", "objectif d'entraînement", "pourquoi je m'entraîne").any(q::contains) -> goal(memory)
            listOf("last workout", "recent workout", "what did i do", "dernier entraînement", "entraînement récent", "qu'est-ce que j'ai fait").any(q::contains) -> lastWorkout(memory)
            listOf("workout response", "how did i respond", "after my workout", "réponse à l'entraînement", "comment ai-je répondu", "après mon entraînement").any(q::contains) -> workoutResponse(memory)
            // Because these are substring tests, "progress" also matches words such as
            // "progressing".
            listOf("progress", "getting better", "improving", "long term change", "progrès", "m'améliore", "amélioration", "changement à long terme").any(q::contains) -> progress(memory)
            listOf("source history", "wearable change", "which wearable", "calibration lane", "historique des sources", "changement de capteur", "quel capteur", "source d'étalonnage").any(q::contains) -> source(memory)
            listOf("what have you learned", "learned about me", "personal pattern", "qu'as-tu appris", "appris sur moi", "tendance personnelle").any(q::contains) -> patterns(memory)
            listOf("my experiment", "personal experiment", "experiment result", "what am i testing", "mon expérience", "expérience personnelle", "résultat de l'expérience", "qu'est-ce que je teste").any(q::contains) -> experiments(memory)
            else -> null
        }
    }

    /**
     * Adds a phrase only for the parts of memory that are present, so the sentence lists only what
     * exists.
     */
    private fun summary(memory: CoachMemoryState): CoachMemoryAnswer {
        val parts = buildList {
            memory.profile?.let { add("your ${it.trainingGoal.lowercase(Locale.US)} goal and body profile") }
            memory.latestDecision?.let { add("today's ${it.directive.lowercase(Locale.US).replace('_', ' ')} decision") }
            if (memory.learnedPatterns.isNotEmpty()) add("${memory.learnedPatterns.size} evidence-qualified personal patterns")
            if (memory.hypotheses.isNotEmpty()) add("${memory.hypotheses.size} tracked personal hypotheses")
            if (memory.outcomes.isNotEmpty()) add("${memory.outcomes.size} closed outcome observations")
            if (memory.experiments.isNotEmpty()) add("${memory.experiments.size} personal experiment records")
            // Counts completed workouts only within recentEvents, so this is a count for the
            // recent window and not a lifetime total.
            val workouts = memory.recentEvents.count { it.type == CoachMemoryType.WORKOUT_COMPLETED }
            if (workouts > 0) add("$workouts recent completed workouts")
        }
        // When no part is present, the fallback text is used and totalRememberedEvents is not
        // shown.
        val detail = if (parts.isEmpty()) {
            "Memory is forming. Alvovel will retain settled decisions, explicit logs, workouts, responses and qualified patterns as they arrive."
        } else {
            "I remember ${parts.joinToString(", ")}. There are ${memory.totalRememberedEvents} structured events in local Coach memory. Raw health samples stay in Alvovel's health database rather than being duplicated into conversation memory."
        }
        return CoachMemoryAnswer("What Alvovel remembers", detail)
    }

    private fun goal(memory: CoachMemoryState): CoachMemoryAnswer {
        // Without a profile, the answer asks the user to complete it and ignores any goal plan.
        val profile = memory.profile ?: return CoachMemoryAnswer(
            "Your goal is not saved yet",
            "Complete the body profile so Alvovel can connect daily coaching to a longer training direction."
        )
        // A missing goalPlan becomes an empty string, so the detail ends right after the profile
        // summary.
        val prescription = memory.goalPlan?.let { " ${it.title}: ${it.detail}" }.orEmpty()
        return CoachMemoryAnswer(
            "Your current goal is ${profile.trainingGoal.replaceFirstChar { it.uppercase() }}",
            "The goal shapes workout purpose, but it never changes measured Recovery, Sleep, Exertion or Capacity. ${profile.summary()}$prescription"
        )
    }

    private fun lastWorkout(memory: CoachMemoryState): CoachMemoryAnswer {
        // Takes the last matching event in list order, so the answer depends on the order of
        // recentEvents.
        val event = memory.recentEvents.lastOrNull { it.type == CoachMemoryType.WORKOUT_COMPLETED }
            ?: return CoachMemoryAnswer(
                "No completed workout is in Coach memory yet",
                "Alvovel will remember the sport, duration and supported session evidence after the next saved workout."
            )
        return CoachMemoryAnswer(event.title, "${event.day}: ${event.detail}")
    }

    private fun workoutResponse(memory: CoachMemoryState): CoachMemoryAnswer {
        // Uses the same last-in-list lookup as the completed-workout answer, but for
        // WORKOUT_RESPONSE events.
        val event = memory.recentEvents.lastOrNull { it.type == CoachMemoryType.WORKOUT_RESPONSE }
            ?: return CoachMemoryAnswer(
                "A workout response is not recorded yet",
                "After a workout, add RPE, muscular fatigue, session quality and pain context. Alvovel will join that with heart-rate and next-morning evidence."
            )
        return CoachMemoryAnswer(event.title, "${event.day}: ${event.detail}")
    }

    private fun progress(memory: CoachMemoryState): CoachMemoryAnswer {
        // This first gate counts decisions across all sources together, before they are split by
        // source.
        if (memory.decisions.size < 3) {
            return CoachMemoryAnswer(
                "Progress needs more settled days",
                "Alvovel needs at least three remembered decisions before describing direction without guessing."
            )
        }
        // Only compare decisions from the source lane with the most remembered days.
        val sourceWindow = memory.decisions.groupBy { it.sourceId }.values.maxByOrNull { it.size }
            .orEmpty().sortedBy { it.day }
        // The largest single-source group must also reach three. For example, four decisions split
        // two and two across two sources pass the first gate but stop here. When groups tie in
        // size, maxByOrNull keeps the first group that groupBy encountered.
        if (sourceWindow.size < 3) {
            return CoachMemoryAnswer(
                "Same-source progress is still forming",
                "A wearable change restarted the comparison lane, so Alvovel will not blend incompatible baselines."
            )
        }
        // Only the earliest and latest days of the window are compared, and the days in between
        // are ignored.
        val first = sourceWindow.first()
        val last = sourceWindow.last()
        // A metric is left out when either endpoint is null. For example, recovery 60 on the first
        // day and 54 on the last gives "Recovery -6".
        val changes = listOfNotNull(
            progressDelta("Recovery", first.recovery, last.recovery),
            progressDelta("Sleep", first.sleep, last.sleep),
            progressDelta("Capacity", first.capacity, last.capacity),
            progressDelta("Exertion", first.exertion, last.exertion)
        )
        return CoachMemoryAnswer(
            "Your remembered ${sourceWindow.size}-decision direction",
            if (changes.isEmpty()) {
                "The decisions are saved, but comparable score coverage is incomplete."
            } else {
                "From ${first.day} to ${last.day}: ${changes.joinToString("; ")}. This is a descriptive same-source change, not proof of adaptation."
            }
        )
    }

    /**
     * Subtracts first from last, so a drop shows as a negative value.
     */
    private fun progressDelta(label: String, first: Int?, last: Int?): String? =
        if (first == null || last == null) null else "$label ${signed(last - first)}"

    private fun source(memory: CoachMemoryState): CoachMemoryAnswer {
        // Source events without a sourceId are dropped. distinct keeps the order in which each
        // source was first seen, and the title shows the last entry in that order.
        val sources = memory.recentEvents.filter { it.type == CoachMemoryType.SOURCE }
            .mapNotNull { it.sourceId }
            .distinct()
        if (sources.isEmpty()) return CoachMemoryAnswer(
            "Source memory is still forming",
            "Alvovel will remember calibration-lane changes and prevent cross-device baseline comparisons."
        )
        return CoachMemoryAnswer(
            "Current source lane: ${sources.last()}",
            "Remembered source lanes: ${sources.joinToString()}. Each lane keeps its own physiological baseline."
        )
    }

    private fun patterns(memory: CoachMemoryState): CoachMemoryAnswer {
        // The forming message appears only when both lists are empty. One learned pattern alone is
        // enough to skip it.
        if (memory.learnedPatterns.isEmpty() && memory.hypotheses.isEmpty()) {
            return CoachMemoryAnswer(
                "Personal patterns are still forming",
                "Alvovel requires explicit exposed and unexposed days plus repeated same-source outcomes. Missing logs never count as controls."
            )
        }
        // Shows at most three hypotheses followed by two patterns. Entries with the same title and
        // detail appear once, keeping the first, so the answer can hold fewer than five.
        val visible = (memory.hypotheses.takeLast(3) + memory.learnedPatterns.takeLast(2)).distinctBy { it.title to it.detail }
        return CoachMemoryAnswer("What Alvovel has learned so far", visible.joinToString(" ") { "${it.title}: ${it.detail}" })
    }

    private fun experiments(memory: CoachMemoryState): CoachMemoryAnswer {
        // Only the last experiment record is reported, with its title and detail unchanged.
        val event = memory.experiments.lastOrNull()
            ?: return CoachMemoryAnswer(
                "No personal experiment is in Coach memory yet",
                "Alvovel will remember a registered protocol and only carry its result into coaching after the evidence gate is complete."
            )
        return CoachMemoryAnswer(event.title, event.detail)
    }

    /**
     * Only positive values get a plus sign, since negatives already carry a minus. For example, 5
     * gives "+5", 0 gives "0" and -3 gives "-3".
     */
    private fun signed(value: Int): String = if (value > 0) "+$value" else value.toString()
}
