package app.alvovel.data

/**
 * String ids for body sources. A computed variant is the base id plus the "-alvovel" suffix.
 */
object BodySourceIds {
    const val STRAP = "my-whoop"
    const val CLOUD_ACCOUNT = "alvovel-cloud"
    const val LOCAL_WORKOUTS = "alvovel-live-workouts"
    const val LIVE_HEART_RATE = "alvovel-live-heart-rate"
    const val AUTO_DETECTED_BASE = "alvovel-auto-detected"
    /**
     * Equals computed(AUTO_DETECTED_BASE), so it counts as computed and its base resolves to
     * AUTO_DETECTED_BASE.
     */
    const val AUTO_DETECTED = "alvovel-auto-detected-alvovel"
    const val HEALTH_CONNECT = "health-connect"
    const val GOOGLE_HEALTH_FITBIT = "google-health-fitbit"
    const val SAMSUNG_HEALTH = "samsung-health"
    const val GARMIN = "garmin"
    const val OURA = "oura"
    const val POLAR = "polar"
    const val WITHINGS = "withings"
    const val WHOOP_OFFICIAL = "whoop-official"
    const val APPLE_HEALTH = "apple-health"
    const val NUTRITION = "nutrition-csv"
    const val LIFTING = "lifting"
    const val JOURNAL = "alvovel-journal"
    const val BODY_MODEL = "alvovel-body"

    /**
     * For example, computed("oura") gives "oura-alvovel". Calling this twice stacks the suffix.
     */
    fun computed(sourceId: String): String = "$sourceId-alvovel"

    /**
     * Purely suffix-based, so any id that ends in "-alvovel" is treated as computed.
     */
    fun isComputed(sourceId: String): Boolean = sourceId.endsWith("-alvovel")

    fun baseSource(sourceId: String): String {
        val value = sourceId
        // Removes only one suffix. For example, "a-alvovel-alvovel" becomes "a-alvovel".
        return if (isComputed(value)) value.removeSuffix("-alvovel") else value
    }
}
