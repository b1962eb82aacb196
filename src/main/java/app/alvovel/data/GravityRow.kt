package app.alvovel.data

/**
 * One gravity reading at time ts with x, y, z axes; optional fields stay null unless the sample
 * carried them.
 */
data class GravityRow(
    val ts: Long,
    val x: Double,
    val y: Double,
    val z: Double,
    // Optional fields below are null when the sample did not carry them.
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
