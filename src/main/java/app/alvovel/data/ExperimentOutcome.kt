/*
 * Lists the measurable outcomes, each with a unit, a direction of improvement and a smallest
 * worthwhile change.
 */
package app.alvovel.data

enum class ExperimentOutcome(val unit: String, val higherIsBetter: Boolean, val smallestWorthwhileChange: Double) {
    RECOVERY("points", true, 3.0),
    SLEEP_DURATION("min", true, 15.0),
    HRV("ms", true, 3.0),
    RESTING_HR("bpm", false, 1.0),
}
