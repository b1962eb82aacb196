package app.alvovel.ble

import java.util.UUID

/**
 * Both services share the same trailing UUID bytes and differ only in the leading segment.
 */
private val LEGACY_WHOOP4_SERVICE: UUID = UUID.fromString("61080001-8d6d-82b8-614a-1c8cb0f8dcc6")
private val LEGACY_WHOOP5_SERVICE: UUID = UUID.fromString("ceba0001-8d6d-82b8-614a-1c8cb0f8dcc6")

/** The supported device profiles, each with its display name and primary GATT service. */
enum class WhoopModel(val displayName: String, val service: UUID) {
    // The when in fallbackScanModel is exhaustive over these entries, so adding a model forces
    // choosing its fallback.
    WHOOP4("Legacy tracker A", LEGACY_WHOOP4_SERVICE),
    WHOOP5_MG("Legacy tracker B", LEGACY_WHOOP5_SERVICE);

    /** The other profile, used as the scan fallback. */
    val fallbackScanModel: WhoopModel
        get() = when (this) {
            // With two models the fallback always swaps to the other one.
            WHOOP4 -> WHOOP5_MG
            WHOOP5_MG -> WHOOP4
        }
}
