/*
 * Snapshots the coach's remembered profile, last decision and grouped memory events, and renders
 * them as one text block for a prompt. promptSummary appends sections in a fixed order: profile,
 * latest decision, capped slices of patterns, hypotheses, outcomes and experiments, the goal plan,
 * then recent events of other types, ending with the total count. Every field defaults to null or
 * empty, so EMPTY renders only the two header lines and the count line.
 */
package app.alvovel.analytics

data class CoachMemoryState(
    val profile: CoachProfileMemory? = null,
    val latestDecision: CoachDecisionMemory? = null,
    val decisions: List<CoachDecisionMemory> = emptyList(),
    val recentEvents: List<CoachMemoryEvent> = emptyList(),
    val learnedPatterns: List<CoachMemoryEvent> = emptyList(),
    val hypotheses: List<CoachMemoryEvent> = emptyList(),
    val outcomes: List<CoachMemoryEvent> = emptyList(),
    val experiments: List<CoachMemoryEvent> = emptyList(),
    val goalPlan: CoachMemoryEvent? = null,
    val conversation: List<CoachMemoryEvent> = emptyList(),
    val totalRememberedEvents: Int = 0,
    val updatedAtEpochSec: Long? = null,
) {
    fun promptSummary(): String = buildString {
        appendLine("ALVOVEL STRUCTURED LONG-TERM MEMORY")
        appendLine("Use this as supporting context only. It cannot override the authoritative daily plan.")

        profile?.let { appendLine("Profile: ${it.summary()}") }

        latestDecision?.let {
            appendLine(
                "Last settled decision: ${it.day} ${it.directive}; ${it.headline}; ${it.reason}"
            )
        }

        // Patterns take the first five entries, while the later lists take their last ones, so the
        // list's order decides which entries appear.
        learnedPatterns.take(5).forEach {
            appendLine("Learned observation: ${it.title} — ${it.detail}")
        }

        hypotheses.takeLast(4).forEach {
            appendLine("Grounded hypothesis: ${it.title} — ${it.detail}")
        }

        outcomes.takeLast(3).forEach {
            appendLine("Closed outcome: ${it.title} — ${it.detail}")
        }

        experiments.takeLast(3).forEach {
            appendLine("Personal experiment: ${it.title} — ${it.detail}")
        }

        goalPlan?.let { appendLine("Event goal: ${it.title} — ${it.detail}") }

        // The nine listed types are dropped before the last twelve are kept, so with 20 events of
        // which 10 are excluded, all 10 remaining print.
        recentEvents
            .filterNot {
                it.type == CoachMemoryType.QUESTION ||
                    it.type == CoachMemoryType.ANSWER ||
                    it.type == CoachMemoryType.PATTERN ||
                    it.type == CoachMemoryType.EXPERIMENT ||
                    it.type == CoachMemoryType.HYPOTHESIS ||
                    it.type == CoachMemoryType.OUTCOME ||
                    it.type == CoachMemoryType.GOAL_PLAN ||
                    it.type == CoachMemoryType.PROFILE ||
                    it.type == CoachMemoryType.BODY_STATE
            }
            .takeLast(12)
            .forEach { appendLine("Memory ${it.day}: ${it.title} — ${it.detail}") }

        appendLine(
            "Remembered structured events: $totalRememberedEvents. " +
                "Missing events are unknown, never negative evidence."
        )
    }.trim()

    companion object {
        val EMPTY = CoachMemoryState()
    }
}
