/*
 * Keeps personal experiments as one JSON array string under a single key in private shared
 * preferences. loadAll parses each entry through toExperiment, save rewrites the whole array with
 * the given experiment replacing any entry with the same id, and active reads back through
 * loadAll. toJson and toExperiment must use the same key names and enum names, or saved data stops
 * loading.
 */
package app.alvovel.data

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** Stores personal experiments as a JSON array in local shared preferences. */
class PersonalExperimentStore(context: Context) {
  private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
  /**
   * Any malformed entry throws inside runCatching, so one bad entry makes the whole result an
   * empty list, not just a shorter one.
   */
  fun loadAll(): List<PersonalExperiment> = runCatching { val a = JSONArray(prefs.getString(KEY, "[]")); (0 until a.length()).map { a.getJSONObject(it).toExperiment() } }.getOrElse { emptyList() }
  /**
   * Reads raw JSON values instead of calling loadAll, so entries that fail to parse are carried
   * over rather than lost. The old copy is removed and the new one appended, so an updated
   * experiment moves to the end. apply() writes asynchronously.
   */
  fun save(experiment: PersonalExperiment) { val stored = runCatching { JSONArray(prefs.getString(KEY, "[]")) }.getOrElse { JSONArray() }; val kept = (0 until stored.length()).map { stored.opt(it) }.filterNot { (it as? JSONObject)?.optString("id") == experiment.id }; prefs.edit().putString(KEY, JSONArray().apply { kept.forEach { put(it) }; put(experiment.toJson()) }.toString()).apply() }
  /**
   * Because save appends, the last ACTIVE entry is the one saved most recently.
   */
  fun active(): PersonalExperiment? = loadAll().lastOrNull { it.status == ExperimentStatus.ACTIVE }

  private fun PersonalExperiment.toJson() = JSONObject().apply {
    // Enums are stored by name so toExperiment can restore them with valueOf.
    put("id", id); put("domain", domain.name); put("outcome", outcome.name); put("start", startDay); put("duration", durationDays); put("seed", seed); put("status", status.name); put("meaningfulChange", meaningfulChange)
    put("baselineDays", baselineDays)
    // Null optional fields are left out entirely, which is what the reader's has() checks expect.
    baselineNoise?.let { put("baselineNoise", it) }
    sourceRoute?.let { put("sourceRoute", it) }
    sourceEpochDay?.let { put("sourceEpochDay", it) }
    plannedSleepMinute?.let { put("plannedSleepMinute", it) }
    put("exposureCompleteDays", JSONArray().apply { exposureCompleteDays.sorted().forEach(::put) })
    put("exposureEvents", JSONObject().apply { exposureEvents.forEach { (phase, events) -> put(phase, JSONArray().apply { events.forEach { exposure -> put(JSONObject().apply { put("kind", exposure.kind.name); put("timestampMs", exposure.timestampMs); exposure.amount?.let { put("amount", it) } }) } }) } })
    put("adherence", JSONObject().apply { adherence.forEach { (day, value) -> put(day, value.name) } })
  }
  private fun JSONObject.toExperiment(): PersonalExperiment {
    val adherenceJson = optJSONObject("adherence") ?: JSONObject()
    // Missing keys fall back to 28 days, a seed from the id's hashCode, the outcome's
    // smallestWorthwhileChange and ACTIVE status. NaN or infinite numbers, blank strings and
    // plannedSleepMinute outside 0..1439 become null. Unknown adherence values are dropped one by
    // one, but an unknown domain, outcome or exposure kind throws.
    return PersonalExperiment(getString("id"), ExperimentDomain.valueOf(getString("domain")), ExperimentOutcome.valueOf(getString("outcome")), getString("start"), optInt("duration", 28), optInt("seed", getString("id").hashCode()), optDouble("meaningfulChange", ExperimentOutcome.valueOf(getString("outcome")).smallestWorthwhileChange), optInt("baselineDays", 0), optDouble("baselineNoise").takeIf { has("baselineNoise") && !it.isInfinite() && !it.isNaN() }, optString("sourceRoute").takeIf { has("sourceRoute") && it.isNotBlank() }, optString("sourceEpochDay").takeIf { has("sourceEpochDay") && it.isNotBlank() }, optInt("plannedSleepMinute").takeIf { has("plannedSleepMinute") && it in 0..1439 }, (optJSONObject("exposureEvents") ?: JSONObject()).let { events -> buildMap { events.keys().forEach { key -> putAll(mapOf(key to (events.optJSONArray(key) ?: return@forEach).let { array -> (0 until array.length()).map { i -> array.getJSONObject(i).let { event -> ExperimentExposureEvent(ExperimentExposureKind.valueOf(event.getString("kind")), event.getLong("timestampMs"), event.optDouble("amount").takeIf { event.has("amount") && !it.isInfinite() && !it.isNaN() }) } } })) } } }, (optJSONArray("exposureCompleteDays") ?: JSONArray()).let { array -> (0 until array.length()).mapTo(mutableSetOf()) { array.getString(it) } }, ExperimentStatus.valueOf(optString("status", "ACTIVE")), adherenceJson.keys().asSequence().mapNotNull { day -> runCatching { day to ExperimentAdherence.valueOf(adherenceJson.getString(day)) }.getOrNull() }.toMap())
  }
  companion object { private const val PREFS = "alvovel_personal_experiments"; private const val KEY = "experiments_v1" }
}
