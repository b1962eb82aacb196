/*
 * Keeps a ledger of shadow model comparisons as one JSON array string in a private
 * SharedPreferences file, and builds summaries, review reports and review queues from it. Each
 * record call reads the whole ledger, merges the new comparison through
 * ShadowModelRollout.mergeLedger and re-encodes every row before writing. All readers go through
 * read, so a single row that fails to decode empties the ledger for every caller. encode and
 * decode must stay in step, since the keys one writes are the keys the other requires.
 */
package app.alvovel.analytics

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

object ShadowModelStore {
    private const val PREFS = "alvovel_shadow_models"
    private const val KEY = "comparisons"
    /**
     * Passed to mergeLedger as the row limit on each record call.
     */
    private const val MAX_ROWS = 120

    /**
     * Summarizes the merged rows it just built rather than reading storage again, so the result
     * already includes the new comparison.
     */
    fun record(context: Context, comparison: ShadowModelComparison): ShadowRolloutSummary {
        val rows = ShadowModelRollout.mergeLedger(read(context), comparison, MAX_ROWS)
        // The whole array is rewritten on every call. apply commits asynchronously, so a process
        // death right after record returns can lose the write.
        prefs(context).edit()
            .putString(KEY, JSONArray(rows.map(::encode)).toString())
            .apply()
        return ShadowModelRollout.summarize(rows)
    }

    fun summary(context: Context): ShadowRolloutSummary =
        ShadowModelRollout.summarize(read(context))

    fun reviewReport(context: Context): String =
        ShadowReviewReport.encode(read(context))

    fun reviewQueue(context: Context): List<ShadowModelComparison> =
        ShadowModelRollout.reviewQueue(read(context))

    // Any unreadable stored ledger is treated as empty.
    internal fun read(context: Context): List<ShadowModelComparison> =
        runCatching {
            // A missing key falls back to an empty array, so a fresh install decodes to an empty
            // list without throwing.
            val array = JSONArray(prefs(context).getString(KEY, "[]"))
            // Any exception from any row escapes to the runCatching above and discards every row,
            // not just the faulty one.
            List(array.length()) { decode(array.getJSONObject(it)) }
        }.getOrDefault(emptyList())

    /**
     * Hard-minute ranges are flattened to their first and last ends, for example 20..45 becomes
     * baselineHardLow 20 and baselineHardHigh 45. Change classes are sorted by name, so equal sets
     * produce the same JSON text. Null source fields are written as JSONObject.NULL, so those keys
     * stay present.
     */
    private fun encode(value: ShadowModelComparison): JSONObject =
        JSONObject()
            .put("day", value.day)
            .put("sourceId", value.sourceId ?: JSONObject.NULL)
            .put("sourceEpochDay", value.sourceEpochDay ?: JSONObject.NULL)
            .put("evidenceReadiness", value.evidenceReadiness.name)
            .put("baselineModel", value.baselineModel)
            .put("candidateModel", value.candidateModel)
            .put("baselineAction", value.baselineAction.name)
            .put("candidateAction", value.candidateAction.name)
            .put("baselineHardLow", value.baselineHardMinutes.first)
            .put("baselineHardHigh", value.baselineHardMinutes.last)
            .put("candidateHardLow", value.candidateHardMinutes.first)
            .put("candidateHardHigh", value.candidateHardMinutes.last)
            .put("baselineConfidence", value.baselineConfidence)
            .put("candidateConfidence", value.candidateConfidence)
            .put("baselineMissing", JSONArray(value.baselineMissing.toList()))
            .put("candidateMissing", JSONArray(value.candidateMissing.toList()))
            .put("disposition", value.disposition.name)
            .put("changeClasses", JSONArray(value.changeClasses.map { it.name }.sorted()))
            .put("issues", JSONArray(value.issues))
            .put("comparedAtEpochSec", value.comparedAtEpochSec)
            .put("comparisonHash", value.comparisonHash)
            .put("baselineScores", encodeScores(value.baselineScores))
            .put("candidateScores", encodeScores(value.candidateScores))
            .put("scoreDeltas", JSONObject(value.scoreDeltas))

    /**
     * Only a few fields tolerate old or partial rows. A blank or unknown evidenceReadiness becomes
     * LIMITED, a missing changeClasses array gives an empty set and unknown class names are
     * dropped. Every other get call throws on a missing key or a bad enum name.
     */
    private fun decode(json: JSONObject): ShadowModelComparison =
        ShadowModelComparison(
            day = json.getString("day"),
            sourceId = json.stringOrNull("sourceId"),
            sourceEpochDay = json.stringOrNull("sourceEpochDay"),
            evidenceReadiness = json.optString("evidenceReadiness")
                .takeIf { it.isNotBlank() }
                ?.let { value -> runCatching { DailyEvidenceReadiness.valueOf(value) }.getOrNull() }
                ?: DailyEvidenceReadiness.LIMITED,
            baselineModel = json.getString("baselineModel"),
            candidateModel = json.getString("candidateModel"),
            baselineScores = decodeScores(json.getJSONObject("baselineScores")),
            candidateScores = decodeScores(json.getJSONObject("candidateScores")),
            scoreDeltas = json.getJSONObject("scoreDeltas").keys().asSequence()
                .associateWith { key -> json.getJSONObject("scoreDeltas").getDouble(key) },
            baselineAction = CanonicalCoachAction.valueOf(json.getString("baselineAction")),
            candidateAction = CanonicalCoachAction.valueOf(json.getString("candidateAction")),
            baselineHardMinutes = json.getInt("baselineHardLow")..json.getInt("baselineHardHigh"),
            candidateHardMinutes = json.getInt("candidateHardLow")..json.getInt("candidateHardHigh"),
            baselineConfidence = json.getString("baselineConfidence"),
            candidateConfidence = json.getString("candidateConfidence"),
            baselineMissing = json.getJSONArray("baselineMissing").strings().toSet(),
            candidateMissing = json.getJSONArray("candidateMissing").strings().toSet(),
            disposition = ShadowDisposition.valueOf(json.getString("disposition")),
            changeClasses = json.optJSONArray("changeClasses")
                ?.strings()
                ?.mapNotNull { value -> runCatching { ShadowChangeClass.valueOf(value) }.getOrNull() }
                ?.toSet()
                .orEmpty(),
            issues = json.getJSONArray("issues").strings(),
            comparedAtEpochSec = json.getLong("comparedAtEpochSec"),
            comparisonHash = json.getString("comparisonHash")
        )

    private fun encodeScores(value: ShadowScoreSnapshot): JSONObject =
        JSONObject()
            .put("recovery", value.recovery)
            .put("sleep", value.sleep)
            .put("exertion", value.exertion)
            .put("capacity", value.capacity)

    /**
     * doubleOrNull covers both a key that put removed for a null score and an explicit JSON null,
     * so either case decodes back to null.
     */
    private fun decodeScores(json: JSONObject): ShadowScoreSnapshot =
        ShadowScoreSnapshot(
            recovery = json.doubleOrNull("recovery"),
            sleep = json.doubleOrNull("sleep"),
            exertion = json.doubleOrNull("exertion"),
            capacity = json.doubleOrNull("capacity")
        )

    private fun JSONArray.strings(): List<String> =
        List(length()) { getString(it) }

    /**
     * isNull is true for an absent key as well as for JSON null, so no has check is needed here.
     */
    private fun JSONObject.doubleOrNull(key: String): Double? =
        if (isNull(key)) null else getDouble(key)

    /**
     * An absent key, a JSON null and a blank string all decode to null, so an empty sourceId
     * round-trips as null.
     */
    private fun JSONObject.stringOrNull(key: String): String? =
        takeIf { has(key) && !isNull(key) }
            ?.optString(key)
            ?.takeIf { it.isNotBlank() }

    /**
     * Uses the application context, so every caller's Context resolves to the same private
     * preferences file.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
