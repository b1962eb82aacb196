/*
 * Freshness record for one day, with retry timing, missing signals held as strings, and the last
 * API failure.
 */
package app.alvovel.sync

data class GoogleHealthFreshnessStatus(
    val day: String = "",
    val epochStartDay: String? = null,
    val state: GoogleHealthFreshnessState = GoogleHealthFreshnessState.MONITORING,
    val attempts: Int = 0,
    val nextRetryEpochMs: Long = 0L,
    val missing: String = "",
    val missingCore: String = "",
    val missingOptional: String = "",
    val lastAuditEpochMs: Long = 0L,
    val lastApiFailure: String = ""
) {
    /**
     * True only while waiting on upstream and at least one signal name is listed as missing.
     */
    val upstreamUploadDelayed: Boolean
        get() = state == GoogleHealthFreshnessState.WAITING_FOR_UPSTREAM && missing.isNotBlank()
}
