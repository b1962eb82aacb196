/*
 * Holds a saved profile in which every field may be absent.
 */
package app.alvovel.cloud

data class AlvovelCloudSavedProfile(
    val name: String?,
    val age: Int?,
    val sex: String?,
    val weightKg: Double?,
    val heightCm: Double?,
    val trainingGoal: String?,
    val unitSystem: String?,
    val hrMaxOverride: Int?,
    val primarySourceId: String?
)
