/*
 * Keeps a small QA log in private shared preferences of which publication revision and phase each
 * surface showed, grouped into runs that are numbered by source syncs. record reads the stored run
 * number and syncing flag and decides the current run. It then appends the observation unless it
 * repeats the last one, and writes back at most 100 entries as a JSON array. read decodes that
 * array, and clear wipes the run number, flag and log together.
 */
package app.alvovel.ui

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

internal object PublicationSurfaceQaLedger {
    private const val PREFS = "alvovel_publication_surface_qa"
    private const val KEY_OBSERVATIONS = "observations"
    private const val KEY_RUN_ID = "run_id"
    private const val KEY_SYNCING = "source_syncing"
    private const val MAX_OBSERVATIONS = 100

    /**
     * Serialises record calls on this object so the read, modify and write of the stored log do
     * not interleave; read and clear are not covered by this lock.
     */
    @Synchronized
    fun record(
        context: Context,
        surface: PublicationSurface,
        publication: DailyModelPublication,
        sourceSyncing: Boolean,
        observedAtEpochMs: Long = System.currentTimeMillis()
    ) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val wasSyncing = prefs.getBoolean(KEY_SYNCING, false)
        val baseRunId = prefs.getInt(KEY_RUN_ID, 0)
        // A new run starts each time a source sync begins.
        val runId = if (sourceSyncing && !wasSyncing) baseRunId + 1 else baseRunId
        // Before any sync has ever started the run number stays 0, so only the syncing flag is
        // saved and nothing is logged. For example, the first call with sourceSyncing true after
        // false gives run 1, and later calls stay in run 1, even after syncing stops, until the
        // next sync start gives 2.
        if (runId <= 0) {
            prefs.edit().putBoolean(KEY_SYNCING, sourceSyncing).apply()
            return
        }
        val current = readArray(prefs.getString(KEY_OBSERVATIONS, null)).toMutableList()
        val observation = PublicationSurfaceObservation(
            runId = runId,
            surface = surface,
            revision = publication.revision,
            phase = publication.phase,
            sourceSyncing = sourceSyncing,
            observedAtEpochMs = observedAtEpochMs
        )
        val last = current.lastOrNull()
        // Compares only with the newest entry and ignores the timestamp, so a repeated identical
        // sighting keeps its first time, while a state seen again after a different one is logged
        // again.
        if (last == null || last.runId != observation.runId || last.surface != observation.surface ||
            last.revision != observation.revision || last.phase != observation.phase ||
            last.sourceSyncing != observation.sourceSyncing
        ) {
            current += observation
        }
        // takeLast keeps the 100 newest entries, dropping the oldest; apply writes asynchronously.
        prefs.edit()
            .putInt(KEY_RUN_ID, runId)
            .putBoolean(KEY_SYNCING, sourceSyncing)
            .putString(KEY_OBSERVATIONS, writeArray(current.takeLast(MAX_OBSERVATIONS)))
            .apply()
    }

    fun read(context: Context): List<PublicationSurfaceObservation> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        return readArray(prefs.getString(KEY_OBSERVATIONS, null))
    }

    fun clear(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    // Entries with an unknown surface or phase are skipped; any other parse error yields an empty list.
    private fun readArray(raw: String?): List<PublicationSurfaceObservation> = runCatching {
        val array = JSONArray(raw ?: "[]")
        List(array.length()) { index ->
            val item = array.getJSONObject(index)
            val surface = runCatching { PublicationSurface.valueOf(item.getString("surface")) }.getOrNull()
                ?: return@List null
            val phase = runCatching { DailyModelPublication.Phase.valueOf(item.getString("phase")) }.getOrNull()
                ?: return@List null
            PublicationSurfaceObservation(
                runId = item.getInt("runId"),
                surface = surface,
                revision = item.getLong("revision"),
                phase = phase,
                sourceSyncing = item.getBoolean("sourceSyncing"),
                observedAtEpochMs = item.getLong("observedAtEpochMs")
            )
        }.filterNotNull()
    }.getOrDefault(emptyList())

    private fun writeArray(observations: List<PublicationSurfaceObservation>): String {
        val array = JSONArray()
        observations.forEach { observation ->
            array.put(
                JSONObject()
                    .put("runId", observation.runId)
                    .put("surface", observation.surface.name)
                    .put("revision", observation.revision)
                    .put("phase", observation.phase.name)
                    .put("sourceSyncing", observation.sourceSyncing)
                    .put("observedAtEpochMs", observation.observedAtEpochMs)
            )
        }
        return array.toString()
    }
}
