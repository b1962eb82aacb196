/*
 * Writes every event fetched through a store over the view model's repository into one JSON
 * document at a user-chosen URI, then reports the outcome with a toast. The busy flag is raised
 * before the IO work and lowered afterward on both outcomes, because runCatching turns any thrown
 * error into a failed result instead of letting it escape.
 */
package app.alvovel.ui

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.alvovel.data.LifestyleEventStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun runMemoryExport(
    context: Context,
    memoryExportSavedText: String,
    memoryExportFailedText: String,
    memoryBusy: MutableState<Boolean>,
    vm: AppViewModel,
    uri: Uri,
) {
    memoryBusy.value = true
    val result = withContext(
        Dispatchers.IO,
    ) {
        runCatching {
            val store = LifestyleEventStore(vm.repo)
            val events =
                store.events(
                    1L,
                    Long.MAX_VALUE,
                )
            val json =
                JSONObject()
                    .put("schemaVersion", 2)
                    .put(
                        "exportedAtEpochSec",
                        System.currentTimeMillis() / 1_000L,
                    ).put(
                        "events",
                        JSONArray().apply {
                            events.forEach { event ->
                                put(store.encode(event))
                            }
                        },
                    )
            // A null stream or writer from the resolver falls through to error, so that case also
            // yields the failure toast.
            context.contentResolver.openOutputStream(uri)?.bufferedWriter()?.use {
                it.write(json.toString(2))
            } ?: error("Could not open the selected file")
        }
    }
    // Runs back on the caller's context after withContext returns, so the flag and toast are set
    // outside the IO dispatcher.
    memoryBusy.value = false
    Toast.makeText(
        context,
        if (result.isSuccess) {
            memoryExportSavedText
        } else {
            memoryExportFailedText
        },
        Toast.LENGTH_LONG,
    ).show()
}
