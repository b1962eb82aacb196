/*
 * Builds a lifting import preview for the file at the URI, passing the view model's repository
 * along.
 */
package app.alvovel.ui

import android.content.Context
import android.net.Uri

import app.alvovel.ingest.LiftingImporter

internal suspend fun previewLiftingImport(
    context: Context, uri: Uri, vm: AppViewModel,
): LiftingImporter.Preview = LiftingImporter.previewExport(context, uri, vm.repo)
