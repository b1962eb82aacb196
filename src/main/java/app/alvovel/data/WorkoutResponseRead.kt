/*
 * Holds a workout response: its level, title, detail, internal load and optional goal match.
 */
package app.alvovel.data

data class WorkoutResponseRead(
    val level: Level,
    val title: String,
    val detail: String,
    val internalLoadAu: Int,
    val goalMatched: Boolean?,
) {
    enum class Level { LIGHT, EXPECTED, LARGE, CAUTION }
}
