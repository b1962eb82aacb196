/*
 * Keeps a personal validation ledger of predictions, their outcomes, corrections and field test
 * results as one JSON object in private SharedPreferences, and hands all scoring to
 * PersonalValidationLab. Every public call reads the whole snapshot first. A mutating call then
 * changes one list and writes the entire snapshot back. Within each list a row is identified by
 * its id, and recording a row with an existing id replaces the old row. Outcomes are matched to
 * predictions by prediction id, which is how resolveDue knows which predictions are still open.
 */
package app.alvovel.analytics

import android.content.Context
import android.content.SharedPreferences
import java.time.LocalDate
import org.json.JSONArray
import org.json.JSONObject

object PersonalValidationLedger {
    private const val PREFS = "alvovel_personal_validation"
    private const val KEY = "ledger"
    /**
     * This is the per-list row cap. New rows are always appended at the end, so takeLast keeps the
     * newest 240 and drops the oldest first.
     */
    private const val MAX_ROWS = 240
    /**
     * Any row with the same id is removed before the new one is appended, so a re-recorded
     * prediction moves to the newest end. With 240 stored rows and a new id, the oldest row is
     * discarded.
     */
    fun recordPrediction(context: Context, prediction: PersonalPrediction){val snapshot=read(context);write(context,snapshot.copy(predictions=(snapshot.predictions.filterNot{it.id==prediction.id}+prediction).takeLast(MAX_ROWS)))}
    /**
     * This resolves every prediction whose target day is on or before asOfDay and that has no
     * outcome yet. It returns only those new outcomes and writes only when there is at least one.
     * Because already-resolved ids are excluded, distinctBy normally finds nothing to drop.
     */
    fun resolveDue(context: Context, asOfDay: LocalDate, observedValue: Double?, observedSourceId: String?, observedEpochId: String?): List<PersonalPredictionOutcome>{val snapshot=read(context);val resolved=snapshot.outcomes.mapTo(HashSet(),{it.prediction.id});val outcomes=resolveDueRows(snapshot.predictions,resolved,asOfDay,observedValue,observedSourceId,observedEpochId);if(outcomes.isNotEmpty()) write(context,snapshot.copy(outcomes=(snapshot.outcomes+outcomes).distinctBy{it.prediction.id}.takeLast(MAX_ROWS)));return outcomes}
    // The observed value only applies to recovery predictions whose target day is the resolution day.
    internal fun resolveDueRows(predictions: List<PersonalPrediction>, resolvedIds: Set<String>, asOfDay: LocalDate, observedValue: Double?, observedSourceId: String?, observedEpochId: String?): List<PersonalPredictionOutcome> = predictions.filterNot{it.id in resolvedIds}.filterNot{LocalDate.parse(it.targetDay).isAfter(asOfDay)}.map{PersonalValidationLab.resolve(it,asOfDay,if(LocalDate.parse(it.targetDay)==asOfDay&&it.metricKey=="recovery")observedValue else null,observedSourceId,observedEpochId)}
    /**
     * The read is computed against the stored field tests before this result is added, using
     * today's date. Only then is the result saved.
     */
    fun recordFieldTest(context: Context, result: FieldTestResult): FieldTestRead{val snapshot=read(context);val read=PersonalValidationLab.fieldTest(result,snapshot.fieldTests,LocalDate.now());write(context,snapshot.copy(fieldTests=(snapshot.fieldTests.filterNot{it.id==result.id}+result).takeLast(MAX_ROWS)));return read}
    /**
     * Same replace-by-id and cap rule as predictions.
     */
    fun recordCorrection(context: Context, correction: PersonalCorrection){val snapshot=read(context);write(context,snapshot.copy(corrections=(snapshot.corrections.filterNot{it.id==correction.id}+correction).takeLast(MAX_ROWS)))}
    /**
     * This only reads and never writes. Each stored field test is re-evaluated against the full
     * stored list, including itself, with weekEnding as the reference day.
     */
    fun weeklyReport(context: Context, weekEnding: LocalDate, experiments: List<CoachExperimentMemory> = emptyList()): PersonalCalibrationReport{val snapshot=read(context);val fieldReads=snapshot.fieldTests.map{PersonalValidationLab.fieldTest(it,snapshot.fieldTests,weekEnding)};return PersonalValidationLab.weeklyReport(weekEnding,snapshot.outcomes,snapshot.corrections,fieldReads,experiments)}
    /**
     * Decodes fresh from preferences on every call.
     */
    fun snapshot(context: Context): PersonalValidationLedgerSnapshot=read(context)
    /**
     * A row that fails to decode is skipped and the other rows still load; only a failure to parse
     * the stored JSON itself yields four empty lists.
     */
    private fun read(context: Context): PersonalValidationLedgerSnapshot=runCatching{val root=JSONObject(prefs(context).getString(KEY,"{}")?:"{}");PersonalValidationLedgerSnapshot(root.objects("predictions",::decodePrediction),root.objects("outcomes",::decodeOutcome),root.objects("corrections",::decodeCorrection),root.objects("fieldTests",::decodeFieldTest))}.getOrDefault(PersonalValidationLedgerSnapshot(emptyList(),emptyList(),emptyList(),emptyList()))
    /**
     * The whole ledger is serialised again on every write. apply updates the in-memory preferences
     * immediately and persists to disk in the background.
     */
    private fun write(context: Context, value: PersonalValidationLedgerSnapshot){prefs(context).edit().putString(KEY,JSONObject().put("predictions",JSONArray(value.predictions.map{encodePrediction(it)})).put("outcomes",JSONArray(value.outcomes.map{encodeOutcome(it)})).put("corrections",JSONArray(value.corrections.map{encodeCorrection(it)})).put("fieldTests",JSONArray(value.fieldTests.map{encodeFieldTest(it)})).toString()).apply()}
    private fun encodePrediction(value:PersonalPrediction)=JSONObject().put("id",value.id).put("createdDay",value.createdDay).put("evidenceCutoffDay",value.evidenceCutoffDay).put("targetDay",value.targetDay).put("metricKey",value.metricKey).put("expectedLow",value.expectedLow).put("expectedHigh",value.expectedHigh).put("sourceId",value.sourceId).put("epochId",value.epochId).put("modelId",value.modelId).put("rationale",value.rationale)
    /**
     * getString and getDouble throw when a key is missing, so an incomplete row is skipped by
     * objects instead of being loaded with gaps.
     */
    private fun decodePrediction(value:JSONObject)=PersonalPrediction(value.getString("id"),value.getString("createdDay"),value.getString("evidenceCutoffDay"),value.getString("targetDay"),value.getString("metricKey"),value.getDouble("expectedLow"),value.getDouble("expectedHigh"),value.getString("sourceId"),value.getString("epochId"),value.getString("modelId"),value.getString("rationale"))
    /**
     * Nullable fields are stored as JSON null. status is stored by enum name, so a stored name
     * that no longer matches a constant makes valueOf throw on decode and the row is skipped.
     */
    private fun encodeOutcome(value:PersonalPredictionOutcome)=JSONObject().put("prediction",encodePrediction(value.prediction)).put("status",value.status.name).putNullable("observedValue",value.observedValue).putNullable("absoluteError",value.absoluteError).putNullable("resolvedDay",value.resolvedDay).put("reason",value.reason)
    private fun decodeOutcome(value:JSONObject)=PersonalPredictionOutcome(decodePrediction(value.getJSONObject("prediction")),PersonalPredictionStatus.valueOf(value.getString("status")),value.doubleOrNull("observedValue"),value.doubleOrNull("absoluteError"),value.stringOrNull("resolvedDay"),value.getString("reason"))
    private fun encodeCorrection(value:PersonalCorrection)=JSONObject().put("id",value.id).put("targetRecordId",value.targetRecordId).put("recordedDay",value.recordedDay).put("field",value.field).put("priorValue",value.priorValue).put("correctedValue",value.correctedValue).put("reason",value.reason).put("preservesOriginal",value.preservesOriginal)
    /**
     * Rows without preservesOriginal decode as true.
     */
    private fun decodeCorrection(value:JSONObject)=PersonalCorrection(value.getString("id"),value.getString("targetRecordId"),value.getString("recordedDay"),value.getString("field"),value.getString("priorValue"),value.getString("correctedValue"),value.getString("reason"),value.optBoolean("preservesOriginal",true))
    /**
     * secondaryValues becomes a nested object and confounders a JSON array. decodeFieldTest turns
     * them back into a map and a set.
     */
    private fun encodeFieldTest(value:FieldTestResult)=JSONObject().put("id",value.id).put("day",value.day).put("kind",value.kind.name).put("protocolVersion",value.protocolVersion).putNullable("sourceId",value.sourceId).putNullable("epochId",value.epochId).putNullable("primaryValue",value.primaryValue).put("secondaryValues",JSONObject(value.secondaryValues)).put("protocolCompleted",value.protocolCompleted).put("confounders",JSONArray(value.confounders.toList()))
    private fun decodeFieldTest(value:JSONObject)=FieldTestResult(value.getString("id"),value.getString("day"),FieldTestKind.valueOf(value.getString("kind")),value.getInt("protocolVersion"),value.stringOrNull("sourceId"),value.stringOrNull("epochId"),value.doubleOrNull("primaryValue"),value.getJSONObject("secondaryValues").doubleMap(),value.getBoolean("protocolCompleted"),value.getJSONArray("confounders").strings().toSet())
    /**
     * applicationContext is used so the call does not depend on the caller's shorter-lived
     * context.
     */
    private fun prefs(context:Context):SharedPreferences=context.applicationContext.getSharedPreferences(PREFS,Context.MODE_PRIVATE)
    private fun JSONObject.putNullable(key:String,value:Any?)=put(key,value?:JSONObject.NULL)
    /**
     * A missing key or JSON null gives null. A non-numeric value makes optDouble return NaN, which
     * becomes null here, as does an infinite value.
     */
    private fun JSONObject.doubleOrNull(key:String)=if(isNull(key))null else optDouble(key).takeIf{!it.isInfinite()&&!it.isNaN()}
    /**
     * A missing, null or blank string all read as null.
     */
    private fun JSONObject.stringOrNull(key:String)=if(isNull(key))null else optString(key).takeIf(String::isNotBlank)
    /**
     * Every value in secondaryValues must be numeric; otherwise that field test row fails to
     * decode and is skipped.
     */
    private fun JSONObject.doubleMap()=keys().asSequence().associateWith{getDouble(it)}
    /**
     * A missing array yields an empty list. Each element that is not an object, or whose decode
     * throws, is dropped on its own.
     */
    private fun <T> JSONObject.objects(key:String,decode:(JSONObject)->T)=(optJSONArray(key)?:JSONArray()).let{array->(0 until array.length()).mapNotNull{runCatching{decode(array.getJSONObject(it))}.getOrNull()}}
    /**
     * This runs inside decodeFieldTest's runCatching, so an exception here skips only that field
     * test row.
     */
    private fun JSONArray.strings()=List(length()){getString(it)}
}
