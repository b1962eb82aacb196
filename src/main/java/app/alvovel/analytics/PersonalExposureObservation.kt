/*
 * Marks whether an exposure key was present on a given day, per source and epoch.
 */
package app.alvovel.analytics

data class PersonalExposureObservation(
    val day: String,
    val sourceId: String,
    val epochId: String,
    val exposureKey: String,
    val present: Boolean,
)
