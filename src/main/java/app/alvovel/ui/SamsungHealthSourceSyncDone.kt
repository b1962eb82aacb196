package app.alvovel.ui

import app.alvovel.data.ImportSummary

/**
 * No-op completion callback used when syncing the Samsung Health source.
 */
internal val SamsungHealthSourceSyncDone: (ImportSummary) -> Unit = { _ -> }
