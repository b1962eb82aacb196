package app.alvovel.analytics

import app.alvovel.data.WorkoutMergePolicy
import app.alvovel.data.WorkoutRow

/**
 * Overlay of locally recorded workouts (manual entries and auto-detected sessions).
 *
 * The rows are merged through [WorkoutMergePolicy] and their efforts are combined
 * with [PublicBodyModelScorer] into an exertion floor.
 */
object LocalWorkoutEffortOverlay {

    data class State(
        val exertionFloor: Double?,
        val exerciseCount: Int,
        val activeKcal: Double?,
    )

    /**
     * Resolve the local workout overlay from a set of readable rows.
     *
     * [capturedDayFloor] is used only when finite and within 0..100; the larger of it
     * and the combined workout effort becomes the exertion floor.
     */
    fun resolve(
        rows: List<WorkoutRow>,
        capturedDayFloor: Double? = null,
    ): State {
        /**
         * Only manual or auto-detected rows with positive duration are overlaid; other sources are
         * ignored here.
         */
        val local = rows.filter {
            it.endTs > it.startTs && (
                it.source.equals("manual", ignoreCase = true) ||
                    it.deviceId == "alvovel-auto-detected-alvovel"
                )
        }
        val merged = WorkoutMergePolicy.merge(local)
        val overlay = PublicBodyModelScorer.combineWorkoutEfforts(
            merged.mapNotNull(WorkoutRow::strain),
        )
        /**
         * Out-of-range, NaN or infinite captured floors are discarded rather than clamped.
         */
        val emittedFloor = capturedDayFloor
            ?.takeIf { it.isFinite() && it in 0.0..100.0 }
        /**
         * With no workout effort and no valid captured floor, the exertion floor is null.
         */
        return State(
            exertionFloor = listOfNotNull(overlay, emittedFloor).maxOrNull(),
            exerciseCount = merged.size,
            activeKcal = merged
                .mapNotNull(WorkoutRow::energyKcal)
                .filter { it.isFinite() && it >= 0.0 }
                .takeIf(List<Double>::isNotEmpty)
                ?.sum(),
        )
    }
}
