package app.alvovel.ui

/** Whether a provider is syncing, fresh, stale, needs attention, or has never synced. */
enum class SourceBeaconFreshness {
    /**
     * Five states, distinct from NEVER_SYNCED, which marks a provider with no sync at all.
     */
    SYNCING,
    FRESH,
    STALE,
    ATTENTION,
    NEVER_SYNCED,
}
