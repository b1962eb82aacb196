/*
 * Connects to Samsung Health through a SamsungHealthGateway, which by default comes from
 * SamsungHealthGatewayLoader. Every operation first asks the gateway for its state (Ready,
 * AuthorizationRequired or Unavailable) and branches on it. sync reads a 30-day batch only when
 * the state is Ready and passes it to SamsungHealthCanonicalImporter; states that are not Ready,
 * and read errors, become failure summaries.
 */
package app.alvovel.ingest

import android.content.Context
import app.alvovel.data.ImportSummary
import app.alvovel.data.WhoopRepository
import java.time.Duration
import java.time.Instant

/**
 * Samsung Health through the SDK gateway (or the unavailable one when the SDK is not in the
 * build); imports go through [SamsungHealthCanonicalImporter].
 */
class SamsungHealthConnector(
    private val gateway: SamsungHealthGateway = SamsungHealthGatewayLoader.load(),
) : ProviderConnector {
    override val id = ProviderId.SAMSUNG_HEALTH
    override val sourceId = "samsung-health"
    override val displayName = "Samsung Health"
    /**
     * Taken from the catalog entry; first throws if no Samsung Health entry exists.
     */
    override val capabilities = ProviderCatalog.providers.first { it.id == ProviderId.SAMSUNG_HEALTH }.capabilities

    fun connectionState(context: Context): SamsungGatewayState = gateway.state(context)

    /**
     * AuthorizationRequired still counts as available; only Unavailable does not.
     */
    override suspend fun isAvailable(context: Context): Boolean = gateway.state(context) !is SamsungGatewayState.Unavailable

    override suspend fun connect(context: Context): ConnectorResult = when (val state = gateway.state(context)) {
        SamsungGatewayState.Ready -> ConnectorResult.Connected
        // The gateway's authorization request supplies the result only when authorization is still
        // required.
        SamsungGatewayState.AuthorizationRequired -> gateway.requestReadAuthorization(context)
        is SamsungGatewayState.Unavailable -> ConnectorResult.Unavailable(state.reason)
    }

    /** Reads the last [SYNC_DAYS] days; a read failure becomes a failure summary. */
    override suspend fun sync(context: Context, repo: WhoopRepository): ImportSummary {
        when (val state = gateway.state(context)) {
            SamsungGatewayState.Ready -> Unit
            SamsungGatewayState.AuthorizationRequired -> return ImportSummary.failure(displayName, "Connect Samsung Health first.")
            is SamsungGatewayState.Unavailable -> return ImportSummary.failure(displayName, state.reason)
        }
        val end = Instant.now()
        // The window ends now and starts 30 days earlier. Any exception from the read becomes a
        // failure summary carrying its message instead of propagating.
        val batch = runCatching { gateway.read(context, end.minus(Duration.ofDays(SYNC_DAYS)), end) }
            .getOrElse { error -> return ImportSummary.failure(displayName, "Samsung Health sync failed: ${error.message}") }
        return SamsungHealthCanonicalImporter.persist(repo, batch)
    }

    private companion object {
        const val SYNC_DAYS = 30L
    }
}
