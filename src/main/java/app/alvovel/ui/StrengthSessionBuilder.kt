/*
 * Turns the exercises and sets logged in a lifting session into a workout row, a strength dose
 * summary and one record per set. A set counts only if it is finished and has reps or a timed
 * duration. Warmups appear in the title, the set records and the warmup count, but never in the
 * working totals. build returns null unless at least one working set remains, and buildWorkoutRow
 * returns only its workout part.
 */
package app.alvovel.ui

import app.alvovel.data.StrengthDose
import app.alvovel.data.StrengthSetRecord
import app.alvovel.data.WorkoutRow
import java.text.NumberFormat
import java.time.Instant
import java.time.ZoneId
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Builds a workout row, a strength dose summary and per-set records for a
 * strength-training ("lifting") session from the sets the user logged.
 */
object StrengthSessionBuilder {
    /**
     * Exact pounds-to-kilograms factor, applied to every weight before it reaches volume, peak or
     * per-set records.
     */
    private const val LbToKg = 0.45359237

    data class BuiltSession(
        val workout: WorkoutRow,
        val dose: StrengthDose,
        val sets: List<StrengthSetRecord>,
    )

    /** @return null when the time range is invalid or no completed working set was logged. */
    fun buildWorkoutRow(
        exercises: List<LoggedExercise>,
        startSeconds: Long,
        nowSeconds: Long = System.currentTimeMillis() / 1000L,
    ): WorkoutRow? = build(exercises, startSeconds, nowSeconds)?.workout

    fun build(
        exercises: List<LoggedExercise>,
        startSeconds: Long,
        nowSeconds: Long = System.currentTimeMillis() / 1000L,
    ): BuiltSession? {
        // A start equal to now is accepted; the duration then becomes zero and durationS is stored
        // as null.
        if (startSeconds <= 0L || nowSeconds < startSeconds) return null
        // Keeps a set only if it is done, has a non-negative weight and has positive reps or a
        // positive duration. Exercises left with no such set are dropped, and warmups still remain
        // at this point.
        val completed = exercises.mapNotNull { ex ->
            val sets = ex.sets.filter { s -> s.done && s.weightLb >= 0.0 && (s.reps > 0 || (s.durationSeconds ?: 0) > 0) }
            if (sets.isEmpty()) null else ex to sets
        }
        if (completed.isEmpty()) return null
        // A second pass removes warmups, so a session with only warmups returns null here.
        val completedWorking = completed.mapNotNull { (ex, sets) ->
            val working = sets.filterNot(LoggedSet::isWarmup)
            if (working.isEmpty()) null else ex to working
        }
        if (completedWorking.isEmpty()) return null
        val setCount = completedWorking.sumOf { (_, sets) -> sets.size }
        val repCount = completedWorking.sumOf { (_, sets) -> sets.sumOf { it.reps } }
        val timedSeconds = completedWorking.sumOf { (_, sets) -> sets.sumOf { it.durationSeconds ?: 0 } }
        // Volume multiplies by reps only, so timed sets with zero reps add nothing. For example,
        // 100 lb × 5 reps gives 45.359237 × 5 ≈ 226.8 kg.
        val volumeKg = completedWorking.sumOf { (_, sets) ->
            sets.sumOf { it.weightLb * LbToKg * it.reps }
        }
        // Zero-weight bodyweight sets are excluded, so peakKg is null when every working set is
        // unloaded.
        val peakKg = completedWorking
            .flatMap { (_, sets) -> sets.map { it.weightLb * LbToKg } }
            .filter { it > 0.0 }
            .maxOrNull()
        val rirValues = completedWorking
            .flatMap { (_, sets) -> sets.mapNotNull { it.rir?.coerceIn(0, 10) } }
        // Averages only the sets that logged an RIR, each clamped to 0..10, and is null when none
        // did.
        val averageRir = rirValues.takeIf(List<Int>::isNotEmpty)?.average()
        val zeroWeightSets = completedWorking
            .sumOf { (_, sets) -> sets.count { it.weightLb == 0.0 } }
        // Counted over completed sets rather than working ones, because warmups were already
        // removed from completedWorking.
        val warmupSets = completed.sumOf { (_, sets) -> sets.count(LoggedSet::isWarmup) }
        val endSeconds = nowSeconds.coerceAtLeast(startSeconds)
        // Includes exercises that had only warmups, and cuts the joined names at 80 characters.
        val title = completed.joinToString(", ") { (ex, _) -> ex.name }.take(80)
        val workout = WorkoutRow(
            deviceId = "lifting",
            startTs = startSeconds,
            endTs = endSeconds,
            sport = "Strength Training",
            source = "lifting",
            durationS = (endSeconds - startSeconds).takeIf { it > 0L }?.toDouble(),
            notes = volumeLoadNote(title, volumeKg, setCount, completed.size, repCount, timedSeconds),
        )
        val dose = StrengthDose(
            // The training day rolls over 4 hours after local midnight.
            day = Instant.ofEpochSecond(startSeconds).atZone(ZoneId.systemDefault()).minusHours(4).toLocalDate().toString(),
            workoutStartTs = startSeconds,
            setCount = setCount,
            exerciseCount = completed.size,
            totalReps = repCount,
            volumeKg = volumeKg,
            topSetKg = peakKg,
            averageRir = averageRir,
            warmupSetCount = warmupSets,
            bodyweightSetCount = zeroWeightSets,
        )
        // exerciseOrder and setOrder are positions within the filtered lists, so skipped sets
        // leave no gaps in the numbering.
        val sets = completed.flatMapIndexed { exerciseIndex, (exercise, logged) ->
            logged.mapIndexed { setIndex, set ->
                StrengthSetRecord(
                    sourceId = workout.deviceId,
                    workoutStartTs = startSeconds,
                    exerciseOrder = exerciseIndex,
                    setOrder = setIndex,
                    exerciseName = exercise.name,
                    muscleGroup = exercise.muscle,
                    setType = if (set.isWarmup) "warmup" else "working",
                    weightKg = (set.weightLb * LbToKg).takeIf { it > 0.0 },
                    reps = set.reps,
                    durationSeconds = set.durationSeconds?.takeIf { it > 0 },
                    rir = set.rir?.coerceIn(0, 10),
                    completedAtEpochSec = set.completedAtEpochSec,
                )
            }
        }
        return BuiltSession(workout, dose, sets)
    }

    /**
     * With title "Squat, Bench", 1234.6 kg, 3 sets, 2 exercises and 15 reps, the result is "Squat,
     * Bench — Strength · training volume 1,235 kg · 3 sets · 2 exercises · 15 reps".
     */
    private fun volumeLoadNote(
        title: String,
        volumeKg: Double,
        setCount: Int,
        exerciseCount: Int,
        repCount: Int,
        timedSeconds: Int,
    ): String {
        val parts = buildList {
            if (volumeKg > 0.0) add("training volume ${groupedKg(volumeKg)} kg")
            add("$setCount set${if (setCount == 1) "" else "s"}")
            add("$exerciseCount exercise${if (exerciseCount == 1) "" else "s"}")
            if (repCount > 0) add("$repCount rep${if (repCount == 1) "" else "s"}")
            if (timedSeconds > 0) add("$timedSeconds timed seconds")
        }
        val summary = "Strength · " + parts.joinToString(" · ")
        return if (title.isBlank()) summary else "$title — $summary"
    }

    /**
     * Rounds to whole kilograms and groups thousands with commas, regardless of the device locale.
     */
    private fun groupedKg(kg: Double): String =
        NumberFormat.getIntegerInstance(Locale.US).format(kg.roundToLong())

    data class LoggedExercise(
        val name: String,
        val muscle: String,
        val sets: List<LoggedSet>,
    )

    data class LoggedSet(
        val weightLb: Double,
        val reps: Int,
        val done: Boolean,
        val rir: Int? = null,
        val isWarmup: Boolean = false,
        val completedAtEpochSec: Long? = null,
        val durationSeconds: Int? = null,
    )
}
