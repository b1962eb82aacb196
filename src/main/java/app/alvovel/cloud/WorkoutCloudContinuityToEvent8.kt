/*
 * Predicate accepting keys of a letter plus up to 47 letters, digits or underscores.
 */
package app.alvovel.cloud

internal object WorkoutCloudContinuityToEvent8 : (Map.Entry<String, String>) -> Boolean {
    override fun invoke(it: Map.Entry<String, String>): Boolean = it.key.matches(Regex("[A-Za-z][A-Za-z0-9_]{0,47}"))
}
