package app.alvovel.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import app.alvovel.ingest.LiftingImporter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Builds the import preview on the IO dispatcher, then shows its error or stores it and clears the busy flag. */
internal suspend fun importLiftingExport(
    context: Context, uri: Uri, vm: AppViewModel,
    savedMessage: MutableState<String?>,
    importPreview: MutableState<LiftingImporter.Preview?>,
    importBusy: MutableState<Boolean>,
) {
    // The preview is built on the IO dispatcher; the state writes below run back in the caller's
    // context.
    val preview = withContext(Dispatchers.IO) { previewLiftingImport(context, uri, vm) }
    // Errors go only to the message and never become the stored preview.
    if (preview.error != null) savedMessage.value = preview.error
    else importPreview.value = preview
    // This is not reached if the preview throws.
    importBusy.value = false
}
