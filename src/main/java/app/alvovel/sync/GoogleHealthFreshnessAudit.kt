/*
 * Result of auditing one day's Google Health signals, split into supported, missing core and
 * missing optional sets.
 */
package app.alvovel.sync

data class GoogleHealthFreshnessAudit(
    val day: String,
    val epochStartDay: String?,
    val supported: Set<GoogleHealthSignal>,
    val missingCore: Set<GoogleHealthSignal>,
    val missingOptional: Set<GoogleHealthSignal>
) {
    /**
     * Any missing signal, whether core or optional, asks for a retry.
     */
    val needsRetry: Boolean get() = missingCore.isNotEmpty() || missingOptional.isNotEmpty()
    val missingNames: List<String> get() = (missingCore + missingOptional).map { it.wireName }
}
