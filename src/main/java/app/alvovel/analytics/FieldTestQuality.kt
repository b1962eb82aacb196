/*
 * Grades a field test result, from invalid up to personal baseline.
 */
package app.alvovel.analytics

enum class FieldTestQuality {
    INVALID,
    FORMING,
    COMPARABLE,
    PERSONAL_BASELINE
}
