package app.alvovel.ingest

/**
 * The label is carried by every case so the UI can show it without matching on the subtype.
 */
sealed class ProviderSetupStatus(val label: String) {
    /** No local static credential is needed; UI performs the live OAuth/bridge step. */
    class Ready(label: String) : ProviderSetupStatus(label)
    /** User needs to enter their own OAuth app client ID before connecting. */
    class NeedsClientId(label: String) : ProviderSetupStatus(label)
    /** Credentials or connector are in place; the live connect step can run. */
    class Configured(label: String) : ProviderSetupStatus(label)
    /** Provider data has to arrive through a bridge. */
    class BridgeRequired(label: String) : ProviderSetupStatus(label)
    /** Provider integration requires a vendor health SDK instead of a consumer OAuth API. */
    class SdkRequired(label: String) : ProviderSetupStatus(label)
    /** Provider requires a partner/developer credential. */
    class PartnerGated(label: String) : ProviderSetupStatus(label)
    /** Integration is planned but not callable yet. */
    class Planned(label: String) : ProviderSetupStatus(label)
}
