/*
 * Lists the data sources behind a diagnostic snapshot. Which connection rows appear depends on
 * whether the cloud broker is linked. The row order is fixed: connection rows, then the Google
 * cache counts, then the Samsung state and cache, then the last import note and sync time.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

// Sources.
internal class SnapshotSourcesContent(private val snapshot: AlvovelDiagnosticSnapshot) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // When the broker is linked, the device token and scope rows are replaced by fixed text,
        // and the snapshot's token fields are not shown.
        if (snapshot.googleBrokerLinked) {
            DiagnosticRow("Google connection", "cloud managed")
            DiagnosticRow("Credentials", "stored on secure server")
        } else {
            DiagnosticRow("Google device token", snapshot.googleTokenState)
            DiagnosticRow("Token scopes", snapshot.googleScopeState)
            DiagnosticRow("Cloud broker", "not linked")
        }
        // Row and sleep-session counts share one line, for example "40 rows · 3 sleep".
        DiagnosticRow("API cache", "${snapshot.googleRows} rows · ${snapshot.googleSleepSessions} sleep")
        DiagnosticRow("Samsung direct", snapshot.samsungConnectionState)
        DiagnosticRow("Samsung cache", "${snapshot.samsungRows} rows · ${snapshot.samsungSleepSessions} sleep")
        DiagnosticRow("Last import note", snapshot.googleStatusMessage)
        DiagnosticRow("Google last sync", snapshot.googleLastSync)
    }
}
