/*
 * Reports whether a Google Health source can sync by refreshing its connection status on the IO
 * dispatcher.
 */
package app.alvovel.ui

import app.alvovel.ingest.GoogleHealthBrokerImporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Any currently readable/connectable Google Health source counts. */
internal suspend fun AppViewModel.hasSyncableGoogleHealthSource(): Boolean =
    withContext(Dispatchers.IO) {
        GoogleHealthBrokerImporter.refreshConnectionStatus(appContext)
    }
