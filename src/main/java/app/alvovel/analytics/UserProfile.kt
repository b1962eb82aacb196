/*
 * Holds body measurements and a step scaling factor, each with a default.
 */
package app.alvovel.analytics

data class UserProfile(
    val weightKg: Double = 70.0,
    val heightCm: Double = 170.0,
    val age: Double = 30.0,
    val sex: String = "nonbinary",
    val stepTicksPerStep: Double = 1.0
)
