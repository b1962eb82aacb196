/*
 * Compares one workout's heart-rate result with the median of earlier measured results from the
 * same source. evaluate filters the prior list first. While fewer than MIN_PRIOR_SESSIONS qualify,
 * it returns a not-ready state with a progress count. Otherwise it takes medians of recovery drop
 * and drift, and reports the current values as deltas from those medians. medianOrNull and signed
 * are helpers for evaluate.
 */
package app.alvovel.analytics

import java.util.Locale
import kotlin.math.roundToInt

/**
 * Personal baseline comparison for workout heart-rate results. It compares like with like only:
 * measured results from the same source, in the same post-workout/non-workout context.
 */
object WorkoutCardioBaseline {
    const val MIN_PRIOR_SESSIONS = 5

    data class State(
        val priorComparableSessions: Int,
        val ready: Boolean,
        val recoveryDeltaBpm: Int?,
        val driftDeltaBpm: Double?,
        val summary: String,
    )

    fun evaluate(
        current: WorkoutCardioAnalysis.Result,
        prior: List<WorkoutCardioAnalysis.Result>,
    ): State {
        val source = current.sourceId
        /**
         * A null current source makes every prior fail this filter, so comparable is empty and the
         * not-ready branch is taken.
         */
        val comparable = prior.filter {
            source != null && it.sourceId == source && it.evidence == WorkoutCardioAnalysis.Evidence.MEASURED
        }
        if (source == null || comparable.size < MIN_PRIOR_SESSIONS) {
            return State(
                priorComparableSessions = comparable.size,
                ready = false,
                recoveryDeltaBpm = null,
                driftDeltaBpm = null,
                summary = "Personal comparison is forming: ${comparable.size}/$MIN_PRIOR_SESSIONS prior same-source sessions.",
            )
        }

        val currentPostWorkout = current.recovery?.postWorkoutWindow
        /**
         * Priors whose post-workout window differs from the current one, including null versus
         * non-null, still count toward readiness but are left out of the recovery baseline.
         */
        val comparableRecovery = comparable.mapNotNull {
            it.recovery?.takeIf { recovery -> recovery.postWorkoutWindow == currentPostWorkout }?.oneMinDrop
        }
        val recoveryBaseline = comparableRecovery.medianOrNull()
        val driftBaseline = comparable.mapNotNull { it.driftBpm }.medianOrNull()
        /**
         * The recovery delta is rounded to whole bpm, while the drift delta keeps its fraction and
         * is rounded only in the summary. For example, prior drops of 20, 22, 25, 30 and 31 give a
         * median of 25.0, and a current drop of 28 yields +3.
         */
        val recoveryDelta = current.recovery?.oneMinDrop
            ?.takeIf { recoveryBaseline != null }
            ?.let { (it - recoveryBaseline!!).roundToInt() }
        val driftDelta = current.driftBpm
            ?.takeIf { driftBaseline != null }
            ?.let { it - driftBaseline!! }

        val parts = buildList {
            recoveryDelta?.let { add("post-workout HR drop ${signed(it)} bpm vs your median") }
            driftDelta?.let { add("second-half HR change ${signed(it.roundToInt())} bpm vs your median") }
        }
        /**
         * This branch is still ready: it covers a current workout with no recovery or drift value,
         * and priors that supplied none to compare against.
         */
        val summary = if (parts.isEmpty()) {
            "A same-source baseline exists, but this workout did not capture a comparable recovery or drift result."
        } else parts.joinToString("; ").replaceFirstChar { it.uppercase(Locale.ROOT) } + "."

        return State(
            priorComparableSessions = comparable.size,
            ready = true,
            recoveryDeltaBpm = recoveryDelta,
            driftDeltaBpm = driftDelta,
            summary = summary,
        )
    }

    /**
     * An even count averages the two middle values, so [10, 20, 30, 40] gives 25.0. An empty input
     * gives null, which suppresses that delta.
     */
    private fun Iterable<Number>.medianOrNull(): Double? {
        val values = map { it.toDouble() }.sorted()
        if (values.isEmpty()) return null
        val middle = values.size / 2
        return if (values.size % 2 == 0) (values[middle - 1] + values[middle]) / 2.0 else values[middle]
    }

    /**
     * Only positive values get an explicit plus sign, so zero prints as "0".
     */
    private fun signed(value: Int): String = if (value > 0) "+$value" else value.toString()
}
