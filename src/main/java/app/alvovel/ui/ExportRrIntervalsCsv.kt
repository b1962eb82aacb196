package app.alvovel.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Exports the latest sleep session's R-R intervals (plus resp@80 samples, when present) as CSV
 * files in Downloads. Only the resp export is best-effort; [onResult] receives a summary
 * message on the main thread.
 */
fun AppViewModel.exportRrIntervalsCsv(onResult: (String) -> Unit) {
    viewModelScope.launch(Dispatchers.IO) {
        // Any Throwable becomes the message, so onResult is always called exactly once.
        val msg = try {
            // Latest sleep session across the raw and the computed device id
            val now = System.currentTimeMillis() / 1000
            val s1 = repository.sleepSessions("my-whoop", 0, now, 5000)
            val s2 = repository.computedDeviceId("my-whoop")
                .let { repository.sleepSessions(it, 0, now, 5000) }
            // Merges both id lists and keeps the session with the latest endTs; both lists empty
            // gives null.
            val session = (s1 + s2).maxByOrNull { it.endTs }
            if (session == null) "No sleep session found." else {
                // Pads the session by 300 s on each side so samples just outside the session
                // bounds are still exported; timestamps are in seconds.
                val rrRaw = repository.rrIntervals("my-whoop", session.startTs - 300, session.endTs + 300, 500_000)
                // Sorting by ts keeps the CSV rows in time order whatever order the repository
                // returns.
                val sorted = rrRaw.sortedBy { it.ts }
                if (sorted.isEmpty()) {
                    "No R-R intervals stored for last night (sparse BLE)."
                } else {
                    val rr = buildString {
                        append("unix,rrMs\n")
                        for (s in sorted) append(s.ts).append(',').append(s.rrMs).append('\n')
                    }
                    val rrUri = writeDownloadCsv("rr_intervals.csv", rr)
                    // Bonus: resp@80 samples if available; a failure here doesn't fail the R-R export.
                    val respUri = runCatching {
                        val respRaw = repository.respSamples("my-whoop", session.startTs - 300, session.endTs + 300, 500_000)
                        val respSorted = respRaw.sortedBy { it.ts }
                        if (respSorted.isEmpty()) null
                        else {
                            val csv = buildString {
                                append("unix,respRaw\n")
                                for (s in respSorted) append(s.ts).append(',').append(s.raw).append('\n')
                            }
                            writeDownloadCsv("resp_raw.csv", csv)
                            // This block yields the resp row count rather than a URI; null from an
                            // empty result or a thrown error selects the "no resp@80" text.
                            respSorted.size
                        }
                    }.getOrNull()
                    "Wrote ${sorted.size} R-R" +
                        (respUri?.let { " + $it resp@80 → resp_raw.csv" } ?: " (no resp@80 on this strap)") +
                        " → $rrUri"
                }
            }
        } catch (e: Throwable) {
            "Export failed: ${e.message}"
        }

        // The callback runs on the main thread, as the doc comment promises.
        withContext(Dispatchers.Main) { onResult(msg) }
    }
}
