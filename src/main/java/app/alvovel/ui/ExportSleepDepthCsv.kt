package app.alvovel.ui

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** "Export sleep depth CSV": writes the newest sleep session's per-sample channels
 *  (state81, its high nibble, depth75, act63, spo2raw, histver) with HR to
 *  sleep_depth.csv and passes a status message to [onResult] on the main thread.
 */
internal suspend fun exportSleepDepthCsv(model: AppViewModel, onResult: (String) -> Unit) {
    val msg = runCatching {
        val now = System.currentTimeMillis() / 1000
        // Look for sessions under both the raw and the computed device id.
        val raw = model.repository.sleepSessions("my-whoop", 0, now, 5000)
        val computed = model.repository.sleepSessions(
            model.repository.computedDeviceId("my-whoop"), 0, now, 5000)
        // Merging both lists and taking the greatest endTs picks the newest session whichever id
        // it was stored under; an empty result returns the message instead of throwing.
        val s = (raw + computed).maxByOrNull { it.endTs }
            ?: return@runCatching "No sleep session found."
        // 30-minute margin on each side of the session.
        val from = s.startTs - 1_800; val to = s.endTs + 1_800
        // Rows are sorted by timestamp so the CSV reads chronologically; the 500,000 cap bounds
        // one widened night of samples.
        val rows = model.repository.gravitySamples("my-whoop", from, to, 500_000).sortedBy { it.ts }
        // HR is matched only on an exact second; a gravity row with no HR at that ts gets an empty
        // cell.
        val hr = model.repository.hrSamples("my-whoop", from, to, 500_000).associate { it.ts to it.bpm }
        val tf = SimpleDateFormat("HH:mm:ss", Locale.US)
        val csv = buildString {
            append("unix,time,hr,state81,state81_hi,depth75,act63,spo2raw,histver\n")
            for (g in rows) {
                append("${g.ts},${tf.format(Date(g.ts * 1000))},${hr[g.ts] ?: ""},")
                // Masking with 0xF0 keeps the high nibble in place, so 0x5A exports as 90 and 80.
                append("${g.sleepState ?: ""},${g.sleepState?.and(0xF0) ?: ""},${g.sleepDepth ?: ""},")
                append("${g.activityClass ?: ""},${g.spo2Raw ?: ""},${g.histVer ?: ""}\n")
            }
        }
        val path = model.writeDownloadCsv("sleep_depth.csv", csv)
        "Wrote ${rows.size} rows (night ${tf.format(Date(s.endTs * 1000))}) → $path"
    }.getOrElse { "Export failed: ${it.message}" }
    // Both success and failure messages reach onResult on the main thread, since runCatching turns
    // any exception into text.
    withContext(Dispatchers.Main) { onResult(msg) }
}
