/*
 * Lists six workout goals; ordinal and compareTo follow the declared order.
 */
package app.alvovel.data

enum class WorkoutGoal {
    RECOVERY, ENDURANCE, QUALITY, STRENGTH, SKILL, EVENT;
}
