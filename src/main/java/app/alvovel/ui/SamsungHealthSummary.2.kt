/*
 * Suspends while the Samsung Health connector syncs into the view model's repository, then returns
 * the import summary.
 */
package app.alvovel.ui

import android.content.Context
import app.alvovel.data.ImportSummary
import app.alvovel.ingest.SamsungHealthConnector

private suspend fun samsungHealthSummary(
    samsungConnector: SamsungHealthConnector,
    context: Context,
    viewModel: AppViewModel,
): ImportSummary =
    samsungConnector.sync(context, viewModel.repo)
