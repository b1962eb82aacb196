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
    ;

    companion object {
        private const val FRESH_MS = 6 * 3_600_000L
        private const val STALE_MS = 48 * 3_600_000L

        /**
         * A running sync wins; else the age of the last sync at [nowMs]: up to 6 h fresh, up to 48 h
         * stale, older needs attention. A last sync of 0 means none yet.
         */
        fun of(syncing: Boolean, lastSyncMs: Long, nowMs: Long): SourceBeaconFreshness = when {
            syncing -> SYNCING
            lastSyncMs <= 0L -> NEVER_SYNCED
            nowMs - lastSyncMs <= FRESH_MS -> FRESH
            nowMs - lastSyncMs <= STALE_MS -> STALE
            else -> ATTENTION
        }
    }
}
