/*
 * Holds one x/y/z sample tagged with the id of the device it came from.
 */
package app.alvovel.data

/**
 * Only deviceId, ts and the axes must be given; synced defaults to 0 and each optional reading to
 * null, as in GravityRow.
 */
data class GravitySample(
    val deviceId: String,
    val ts: Long,
    val x: Double,
    val y: Double,
    val z: Double,
    val synced: Int = 0,
    val sleepState: Int? = null,
    val sleepDepth: Int? = null,
    val activityClass: Int? = null,
    val opt68Raw: Int? = null,
    val opt69Raw: Int? = null,
    val opt70Raw: Int? = null,
    val opt71Raw: Int? = null,
    val spo2Raw: Int? = null,
    val histVer: Int? = null,
)
