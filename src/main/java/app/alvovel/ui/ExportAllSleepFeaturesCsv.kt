package app.alvovel.ui

import app.alvovel.analytics.SleepStager
import java.time.ZoneId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Stage every stored night's epochs with 5-min pre/post context and write one
 *  combined CSV. */
suspend fun AppViewModel.exportAllSleepFeaturesCsv(onResult: (String) -> Unit) {
    val msg = try {
        val now = System.currentTimeMillis() / 1000
        // Sessions stored under the plain and the computed device id are combined.
        val stored = repository.sleepSessions("my-whoop", 0, now, 5000)
        val computedId = repository.computedDeviceId("my-whoop")
        val sessions = stored + repository.sleepSessions(computedId, 0, now, 5000)
        if (sessions.isEmpty()) {
            "No sleep sessions stored yet."
        } else {
            val de = ZoneId.systemDefault()
            // 1. Group by wake-date (endTs day in local zone). Side naps that end
            //    on the same day collapse into one night; the longest session is kept.
            fun wakeDate(endTs: Long): String =
                java.time.Instant.ofEpochSecond(endTs).atZone(de).toLocalDate().toString()
            // Sessions are keyed by local wake-date, so a nap ending at 15:00 and a night ending
            // at 07:00 on the same day compete, and only the longer one is kept.
            val byWake = sessions.groupBy { wakeDate(it.endTs) }
                .mapValues { (_, days) -> days.maxByOrNull { it.endTs - it.startTs }!! }
                .toSortedMap()

            val sb = StringBuilder()
            // 2. The "night" column carries each row's wake-date.
            sb.append("night,epoch,unix,clock,hr,hrVar,rmssd,sdnn,respRate,rrv,moveFrac,ckSleep,stage\n")
            var nNights = 0
            var nEpochs = 0
            for ((wk, s) in byWake) {
                // The 300 s margin on each side gives the stager five minutes of context before
                // and after the session.
                val from = s.startTs - 300L
                val to = s.endTs + 300L
                val gSamples = repository.gravitySamples("my-whoop", from, to, 500_000)
                val hrSamples = repository.hrSamples("my-whoop", from, to, 500_000)
                val rr = repository.rrIntervals("my-whoop", from, to, 500_000)
                val resp = repository.respSamples("my-whoop", from, to, 500_000)
                val rows = SleepStager.debugEpochRows(
                    s.startTs, s.endTs, gSamples, hrSamples, rr, resp
                )
                // Nights whose stager output is empty add no rows and are not counted.
                if (rows.isNotEmpty()) {
                    for (r in rows) {
                        // 3. Prepend the night tag.
                        sb.append("$wk,$r\n")
                    }
                    nNights++
                    nEpochs += rows.size
                }
            }
            // Sessions existed but none produced rows, so no file is written.
            if (nNights == 0) {
                "No stageable nights found in stored history."
            } else {
                val path = writeDownloadCsv("sleep_features_all.csv", sb.toString())
                // 4. Reports the number of nights that produced rows.
                "Wrote $nNights nights, $nEpochs epochs → $path"
            }
        }
    } catch (e: Throwable) {
        "Export failed: ${e.message}"
    }
    // The callback always runs on the main dispatcher, whichever path produced msg.
    withContext(Dispatchers.Main) { onResult(msg) }
}
