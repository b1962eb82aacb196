/*
 * Defines the contract for each provider connector: an availability check, a connect step that
 * returns a ConnectorResult, and a sync that imports into a WhoopRepository and returns an
 * ImportSummary.
 */
package app.alvovel.ingest

import android.content.Context
import app.alvovel.data.ImportSummary
import app.alvovel.data.WhoopRepository

interface ProviderConnector {
    val id: ProviderId
    val sourceId: String
    val displayName: String
    val capabilities: Set<ProviderCapability>

    suspend fun isAvailable(context: Context): Boolean
    suspend fun connect(context: Context): ConnectorResult
    suspend fun sync(context: Context, repo: WhoopRepository): ImportSummary
}
