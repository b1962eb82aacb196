/*
 * Symptom severity levels, each with a wire name and a burden percentage.
 */
package app.alvovel.data

enum class MenstrualSymptoms(val wireName: String, val burdenPct: Double) {
    NONE("none", 0.0),
    MILD("mild", 30.0),
    MODERATE("moderate", 60.0),
    HIGH("high", 90.0),
}
