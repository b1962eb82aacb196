/*
 * Holds the user's profile as one immutable record; only name and primarySourceId may be null.
 */
package app.alvovel.cloud

internal data class AlvovelCloudProfile(
    val name: String?,
    val age: Int,
    val sex: String,
    val weightKg: Double,
    val heightCm: Double,
    val trainingGoal: String,
    val unitSystem: String,
    val hrMaxOverride: Int,
    val primarySourceId: String?
)
