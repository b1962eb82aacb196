package app.alvovel.ingest

/** Shared provider-connect status. */
enum class ProviderStatus {
    /**
     * Coarser than ProviderSetupStatus; no mapping between the two is defined here.
     */
    READY,
    NEXT,
    PLANNED;
}
