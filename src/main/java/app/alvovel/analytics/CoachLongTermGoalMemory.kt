/*
 * An immutable value pairing a goal's title and detail text with its tag set.
 */
package app.alvovel.analytics

data class CoachLongTermGoalMemory(
    val title: String,
    val detail: String,
    val tags: Set<String>,
)
