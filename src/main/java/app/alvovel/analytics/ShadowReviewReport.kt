/*
 * Turns a list of shadow-model comparisons into a pretty-printed JSON review report. The header
 * figures come from ShadowModelRollout.summarize applied to the list as given, while the row array
 * is deduplicated by comparisonHash and ordered by day, then by comparedAtEpochSec. Each row
 * carries its own reviewRowHash, and those row hashes joined with "|" are hashed again into
 * reportHash, so the report hash changes whenever any row field or the row order changes.
 */
package app.alvovel.analytics

import java.security.MessageDigest
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

object ShadowReviewReport {
    fun encode(comparisons: List<ShadowModelComparison>): String {
        val summary = ShadowModelRollout.summarize(comparisons)
        // distinctBy keeps the first comparison seen for each comparisonHash, and the stable sort
        // leaves rows that tie on both day and time in that input order.
        val ordered = comparisons.distinctBy { it.comparisonHash }
            .sortedWith(compareBy<ShadowModelComparison> { it.day }.thenBy { it.comparedAtEpochSec })
        val reportHash = sha256(ordered.joinToString("|") { reviewRowHash(it) })
        return JSONObject()
            .put("schemaVersion", 1)
            .put("reportHash", reportHash)
            .put("eligibleLaneHash", summary.reportHash)
            .put("stage", summary.stage.name)
            .putNullable("sourceId", summary.sourceId)
            .putNullable("sourceEpochDay", summary.sourceEpochDay)
            .put("storedComparisons", summary.storedComparisons)
            .put("eligibleDistinctDays", summary.comparisons)
            .put("cleanDistinctDays", summary.cleanComparisons)
            .put("excludedComparisons", summary.excludedComparisons)
            .put("decisionChanges", summary.decisionChanges)
            .put("rollbackRequired", summary.rollbackRequired)
            .put("comparisons", JSONArray(ordered.map(::encodeRow)))
            .toString(2)
    }

    /**
     * Missing lists and change classes are sorted here so repeated encodes give the same arrays;
     * issues keep their given order in the JSON but are sorted before hashing.
     */
    private fun encodeRow(value: ShadowModelComparison): JSONObject = JSONObject()
        .put("day", value.day)
        .putNullable("sourceId", value.sourceId)
        .putNullable("sourceEpochDay", value.sourceEpochDay)
        .put("evidenceReadiness", value.evidenceReadiness.name)
        .put("baselineModel", value.baselineModel)
        .put("candidateModel", value.candidateModel)
        .put("baselineAction", value.baselineAction.name)
        .put("candidateAction", value.candidateAction.name)
        .put("baselineHardMinutes", value.baselineHardMinutes.range())
        .put("candidateHardMinutes", value.candidateHardMinutes.range())
        .put("baselineConfidence", value.baselineConfidence)
        .put("candidateConfidence", value.candidateConfidence)
        .put("baselineMissing", JSONArray(value.baselineMissing.sorted()))
        .put("candidateMissing", JSONArray(value.candidateMissing.sorted()))
        .put("scoreDeltas", value.scoreDeltas.doubleMap())
        .put("disposition", value.disposition.name)
        .put("changeClasses", JSONArray(value.changeClasses.map { it.name }.sorted()))
        .put("issues", JSONArray(value.issues))
        .put("comparedAtEpochSec", value.comparedAtEpochSec)
        .put("comparisonHash", value.comparisonHash)
        .put("reviewRowHash", reviewRowHash(value))

    /**
     * Writes first and last exactly as stored, so a range such as 30..90 becomes low 30 and high
     * 90.
     */
    private fun IntRange.range(): JSONObject = JSONObject()
        .put("low", first)
        .put("high", last)

    /**
     * Entries are inserted in ascending key order, whatever order the source map iterates in.
     */
    private fun Map<String, Double>.doubleMap(): JSONObject = JSONObject().also { json ->
        entries.sortedBy { it.key }.forEach { json.put(it.key, it.value) }
    }

    /**
     * org.json's put drops the key when given null; substituting JSONObject.NULL keeps the key
     * present with an explicit JSON null.
     */
    private fun JSONObject.putNullable(key: String, value: Any?): JSONObject =
        put(key, value ?: JSONObject.NULL)

    // Fields are joined with the ASCII unit separator before hashing.
    internal fun reviewRowHash(value: ShadowModelComparison): String = sha256(
        listOf(
            value.day,
            value.sourceId.orEmpty(),
            value.sourceEpochDay.orEmpty(),
            value.evidenceReadiness.name,
            value.baselineModel,
            value.candidateModel,
            value.baselineAction.name,
            value.candidateAction.name,
            "${value.baselineHardMinutes.first}:${value.baselineHardMinutes.last}",
            "${value.candidateHardMinutes.first}:${value.candidateHardMinutes.last}",
            value.baselineConfidence,
            value.candidateConfidence,
            value.baselineMissing.sorted().joinToString(","),
            value.candidateMissing.sorted().joinToString(","),
            value.scoreDeltas.entries.sortedBy { it.key }.joinToString(",") {
                // Locale.US fixes the decimal point and nine places keep the text stable, so 0.25
                // always becomes "0.250000000" regardless of device locale.
                it.key + "=" + "%.9f".format(Locale.US, it.value)
            },
            value.disposition.name,
            value.changeClasses.map { it.name }.sorted().joinToString(","),
            value.issues.sorted().joinToString("|"),
            value.comparedAtEpochSec.toString(),
            value.comparisonHash,
        ).joinToString("\u001F"),
    )

    /**
     * Each digest byte is written as two lowercase hex digits, giving a 64-character string.
     */
    private fun sha256(value: String): String = MessageDigest.getInstance("SHA-256")
        .digest(value.toByteArray())
        .joinToString("") { "%02x".format(it) }
}
