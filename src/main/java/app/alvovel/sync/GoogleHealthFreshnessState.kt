/*
 * Freshness states, each paired with a wire string that fromWire maps back.
 */
package app.alvovel.sync

enum class GoogleHealthFreshnessState(val wireValue: String) {
    MONITORING("monitoring"),
    COMPLETE("complete"),
    WAITING_FOR_UPSTREAM("waiting_for_upstream"),
    OFFLINE("offline"),
    ACCOUNT_ACTION_REQUIRED("account_action_required"),
    SERVICE_ERROR("service_error");

    companion object {
        /**
         * Unknown strings return null, and matching is exact and case-sensitive, so "Complete" has
         * no match.
         */
        fun fromWire(value: String): GoogleHealthFreshnessState? =
            entries.firstOrNull { it.wireValue == value }
    }
}
