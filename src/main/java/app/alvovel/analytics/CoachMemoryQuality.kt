/*
 * Judges how far the coach's stored memory can be relied on right now. Each recent event, learned
 * pattern and experiment gets a weight from its importance, an exponential age decay and whether
 * its source matches the active one. Events that are too old or too light count as stale. The
 * eligible events are grouped by title to count conflicts. The number of eligible events and
 * decisions and the conflict count then pick a tier, which comes with a fixed summary.
 */
package app.alvovel.analytics

import app.alvovel.data.BodySourceIds
import kotlin.math.exp
import kotlin.math.roundToInt

object CoachMemoryQuality {

    enum class Tier { FORMING, USABLE, ESTABLISHED }

    data class State(
        val tier: Tier,
        val eligibleEvents: Int,
        val staleEvents: Int,
        val conflictingTopics: Int,
        val effectiveEvidenceWeight: Int,
        val summary: String,
    ) {
        companion object {
            val EMPTY = State(
                tier = Tier.FORMING,
                eligibleEvents = 0,
                staleEvents = 0,
                conflictingTopics = 0,
                effectiveEvidenceWeight = 0,
                summary = "Memory is forming.",
            )
        }
    }

    fun evaluate(
        memory: CoachMemoryState,
        activeSourceId: String?,
        nowEpochSec: Long,
    ): State {
        // Returns early only when the memory is exactly equal to the empty state.
        if (memory == CoachMemoryState.EMPTY) return State.EMPTY
        val activeBase = activeSourceId?.let(BodySourceIds::baseSource)
        val all = memory.recentEvents + memory.learnedPatterns + memory.experiments
        val weighted = all.map { event ->
            val ageDays = ((nowEpochSec - event.timestampEpochSec).coerceAtLeast(0) / 86_400.0)
            // An unknown source on either side counts as compatible. Otherwise the base sources
            // must match, and a mismatch gives the event zero weight.
            val sourceCompatible = event.sourceId == null || activeBase == null ||
                BodySourceIds.baseSource(event.sourceId) == activeBase
            // Example: importance 50 at 90 days gives 50 × e^-1 ≈ 18.4, which is below the 25
            // cut-off, so the event is stale. The same event stays eligible only up to about 62
            // days.
            val decay = exp(-ageDays / 90.0)
            val weight = if (!sourceCompatible) 0.0 else event.importance * decay
            Triple(event, ageDays, weight)
        }
        val eligible = weighted.filter { (_, age, weight) -> age <= 180.0 && weight >= 25.0 }
        val stale = weighted.size - eligible.size
        // A conflict is a title shared by two or more eligible events whose details differ,
        // ignoring case and surrounding whitespace.
        val conflicts = eligible
            .groupBy { it.first.title.lowercase().trim() }
            .count { (_, items) ->
                items.map { it.first.detail.lowercase().trim() }.distinct().size > 1 && items.size >= 2
            }
        val weight = eligible.sumOf { it.third }.roundToInt()
        val tier = when {
            // ESTABLISHED needs 12 eligible events, 7 decisions and no conflicts. A single
            // conflict drops the memory to USABLE when at least 4 events are eligible.
            eligible.size >= 12 && memory.decisions.size >= 7 && conflicts == 0 -> Tier.ESTABLISHED
            eligible.size >= 4 -> Tier.USABLE
            else -> Tier.FORMING
        }
        val summary = when (tier) {
            Tier.FORMING -> "Alvovel is retaining context but does not have enough recent evidence to personalize from memory."
            Tier.USABLE -> "Recent source-compatible events can explain the plan; conflicting observations remain descriptive."
            Tier.ESTABLISHED -> "Recent decisions and responses form a stable, source-compatible coaching history."
        }
        return State(tier, eligible.size, stale, conflicts, weight, summary)
    }
}
