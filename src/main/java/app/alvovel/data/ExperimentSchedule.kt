/*
 * Assigns each experiment day to the Change or Usual arm and marks which days are measured. Days
 * are counted from startDay, and days outside the duration get null or false.
 */
package app.alvovel.data

import java.time.LocalDate
import kotlin.random.Random

/** Deterministic randomization balances Change/Usual exposure over each four-day block. */
object ExperimentSchedule {
    fun arm(experiment: PersonalExperiment, day: LocalDate): ExperimentArm? {
        val start = LocalDate.parse(experiment.startDay)
        val offset = day.toEpochDay() - start.toEpochDay()
        if (offset !in 0 until experiment.durationDays) return null
        val blockIndex = (offset / 4).toInt()
        // Offsets 0–1 of a block take the drawn arm and offsets 2–3 take the opposite arm. For
        // example, offset 5 is in block 1, first half.
        val firstHalf = (offset % 4 / 2).toInt() == 0
        val firstArm = Random(experiment.seed + blockIndex * 7919).nextBoolean()
        val changeFirst = if (firstHalf) firstArm else !firstArm
        return if (changeFirst) ExperimentArm.CHANGE else ExperimentArm.USUAL
    }

    fun isOutcomeDay(experiment: PersonalExperiment, day: LocalDate): Boolean {
        val offset = day.toEpochDay() - LocalDate.parse(experiment.startDay).toEpochDay()
        // True on odd offsets, which are the second day of each two-day exposure.
        return offset in 0 until experiment.durationDays && offset % 2L == 1L
    }
}
