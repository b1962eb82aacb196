/*
 * Serializes a strength workout draft to a single JSON string in shared preferences and rebuilds
 * it on read. save writes every exercise, set and optional plan link, storing absent optional
 * values as JSON null. load parses that string defensively: it truncates text, clamps or drops
 * out-of-range numbers, and discards a malformed plan link. Any parse failure, an unset start time
 * or an empty exercise list makes load return null. save with no exercises calls clear, so an
 * empty draft is never stored.
 */
package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** Stores the active strength session draft in shared preferences. */
internal class StrengthDraftStore(context: Context) {
    /**
     * Private preferences file that holds only the draft key; save, load and clear all go through
     * this one instance.
     */
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Any JSON exception, such as an exercises or sets element that is not an object, is caught by
     * runCatching, so the whole draft is lost rather than partly loaded.
     */
    fun load(): StrengthDraft? = runCatching {
        // runCatching is inline, so this return exits load directly with null when nothing is
        // stored.
        val raw = prefs.getString(KEY_DRAFT, null) ?: return null
        val json = JSONObject(raw)
        val planLink = json.optJSONObject("planLink")
            ?.let { value ->
                StrengthPlanLink(
                    planId = value.optString("planId").take(80),
                    planVersion = value.optInt("planVersion", 0),
                    profileRevision = value.optInt("profileRevision", 0),
                    workoutDayId = value.optString("workoutDayId").take(80),
                    workoutDayTitle = value.optString("workoutDayTitle").take(100),
                ).takeIf {
                    // An incomplete link is dropped but the draft is kept. For example,
                    // planVersion 0 makes planLink null while the exercises still load.
                    it.planId.isNotBlank() &&
                        it.planVersion > 0 &&
                        it.profileRevision > 0 &&
                        it.workoutDayId.isNotBlank() &&
                        it.workoutDayTitle.isNotBlank()
                }
            }
        // A missing array yields an empty list, which the final takeIf then rejects.
        val exercisesArray = json.optJSONArray("exercises") ?: JSONArray()
        val exercises = mutableListOf<StrengthDraftExercise>()
        var exerciseIndex = 0
        while (exerciseIndex < exercisesArray.length()) {
            val exerciseJson = exercisesArray.getJSONObject(exerciseIndex)
            val setsArray = exerciseJson.optJSONArray("sets") ?: JSONArray()
            val sets = mutableListOf<StrengthDraftSet>()
            var setIndex = 0
            while (setIndex < setsArray.length()) {
                val setJson = setsArray.getJSONObject(setIndex)
                // save writes a null rir as JSON null, which optInt reads as the -1 fallback, so
                // null survives a round trip. An out-of-range value such as 11 also becomes null.
                val rir = setJson.optInt("rir", -1).takeIf { it in 0..10 }
                sets += StrengthDraftSet(
                    weightLb = setJson.optDouble("weightLb", 0.0).coerceAtLeast(0.0),
                    reps = setJson.optInt("reps", 0).coerceAtLeast(0),
                    done = setJson.optBoolean("done", false),
                    rir = rir,
                    warmup = setJson.optBoolean("warmup", false),
                    completedAtEpochSec = setJson.optLong("completedAt", 0L).takeIf { it > 0L },
                    durationSeconds = setJson.optInt("durationSeconds", -1).takeIf { it > 0 },
                )
                setIndex++
            }
            // The isNull checks on exerciseId and instructions stop optString from turning a
            // stored JSON null into the text "null".
            exercises += StrengthDraftExercise(
                name = exerciseJson.optString("name").take(80),
                muscle = exerciseJson.optString("muscle", "Other").take(40),
                exerciseId = if (exerciseJson.isNull("exerciseId")) null else exerciseJson.optString("exerciseId").takeIf { it.isNotBlank() }?.take(80),
                targetRepsMin = exerciseJson.optInt("targetRepsMin", -1).takeIf { it > 0 },
                targetRepsMax = exerciseJson.optInt("targetRepsMax", -1).takeIf { it > 0 },
                targetDurationSeconds = exerciseJson.optInt("targetDurationSeconds", -1).takeIf { it > 0 },
                targetRir = exerciseJson.optInt("targetRir", -1).takeIf { it in 0..10 },
                prescribedSets = exerciseJson.optInt("prescribedSets", -1).takeIf { it > 0 },
                restSeconds = exerciseJson.optInt("restSeconds", -1).takeIf { it in 15..900 },
                planned = exerciseJson.optBoolean("planned", false),
                instructions = if (exerciseJson.isNull("instructions")) null else exerciseJson.optString("instructions").takeIf { it.isNotBlank() }?.take(500),
                commonMistakes = exerciseJson.optJSONArray("commonMistakes")
                    ?.let { array ->
                        buildList {
                            var index = 0
                            // Reads at most eight entries, matching the take(8) in save. Blank
                            // entries are skipped, so fewer than eight may remain.
                            val count = array.length().coerceAtMost(8)
                            while (index < count) {
                                array.optString(index).take(120).takeIf { it.isNotBlank() }?.let(::add)
                                index++
                            }
                        }
                    }
                    .orEmpty(),
                sets = sets,
            )
            exerciseIndex++
        }
        // The restPreset fallback is 120, and values are clamped, so 20 becomes 30 and 900 becomes
        // 600. Exercises with blank names are dropped before the emptiness check, so a draft whose
        // only exercise is unnamed loads as null.
        StrengthDraft(
            startEpochSec = json.optLong("start", 0L),
            restPresetSec = json.optInt("restPreset", 120).coerceIn(30, 600),
            restUntilEpochSec = json.optLong("restUntil", 0L),
            exercises = exercises.filter { it.name.isNotBlank() },
            planLink = planLink,
            skippedPrescribedSets = json.optInt("skippedPrescribedSets", 0).coerceAtLeast(0),
            skippedPrescribedExercises = json.optInt("skippedPrescribedExercises", 0).coerceAtLeast(0),
        ).takeIf { it.startEpochSec > 0L && it.exercises.isNotEmpty() }
    }.getOrNull()

    /**
     * Values are written as given. Bounds such as restSeconds 15..900 are enforced only by load,
     * so a saved restSeconds of 10 reads back as null.
     */
    fun save(draft: StrengthDraft) {
        // Clears instead of writing, because load would reject an empty exercise list anyway.
        if (draft.exercises.isEmpty()) return clear()
        val exercisesArray = JSONArray()
        draft.exercises.forEach { exercise ->
            val setsArray = JSONArray()
            exercise.sets.forEach { set ->
                setsArray.put(
                    JSONObject()
                        .put("weightLb", set.weightLb)
                        .put("reps", set.reps)
                        .put("done", set.done)
                        .put("rir", set.rir ?: JSONObject.NULL)
                        .put("warmup", set.warmup)
                        .put("completedAt", set.completedAtEpochSec ?: JSONObject.NULL)
                        .put("durationSeconds", set.durationSeconds ?: JSONObject.NULL),
                )
            }
            // Each optional field is written as JSON null rather than omitted, and load reads both
            // forms the same way.
            exercisesArray.put(
                JSONObject()
                    .put("name", exercise.name)
                    .put("muscle", exercise.muscle)
                    .put("exerciseId", exercise.exerciseId ?: JSONObject.NULL)
                    .put("targetRepsMin", exercise.targetRepsMin ?: JSONObject.NULL)
                    .put("targetRepsMax", exercise.targetRepsMax ?: JSONObject.NULL)
                    .put("targetDurationSeconds", exercise.targetDurationSeconds ?: JSONObject.NULL)
                    .put("targetRir", exercise.targetRir ?: JSONObject.NULL)
                    .put("prescribedSets", exercise.prescribedSets ?: JSONObject.NULL)
                    .put("restSeconds", exercise.restSeconds ?: JSONObject.NULL)
                    .put("planned", exercise.planned)
                    .put("instructions", exercise.instructions ?: JSONObject.NULL)
                    .put("commonMistakes", JSONArray(exercise.commonMistakes.take(8)))
                    .put("sets", setsArray),
            )
        }
        // load never reads the version field.
        val payload = JSONObject()
            .put("version", 3)
            .put("start", draft.startEpochSec)
            .put("restPreset", draft.restPresetSec)
            .put("restUntil", draft.restUntilEpochSec)
            .put("skippedPrescribedSets", draft.skippedPrescribedSets.coerceAtLeast(0))
            .put("skippedPrescribedExercises", draft.skippedPrescribedExercises.coerceAtLeast(0))
            .put("exercises", exercisesArray)
        // The planLink key is omitted when there is no link. load's optJSONObject then returns
        // null for it.
        draft.planLink?.let { link ->
            payload.put(
                "planLink",
                JSONObject()
                    .put("planId", link.planId)
                    .put("planVersion", link.planVersion)
                    .put("profileRevision", link.profileRevision)
                    .put("workoutDayId", link.workoutDayId)
                    .put("workoutDayTitle", link.workoutDayTitle),
            )
        }
        // apply writes to disk in the background, but a later load on this store already sees the
        // new string.
        prefs.edit().putString(KEY_DRAFT, payload.toString()).apply()
    }

    /**
     * Removes only the draft key, after which load returns null.
     */
    fun clear() {
        prefs.edit().remove(KEY_DRAFT).apply()
    }

    /**
     * Preference file name and key shared by save, load and clear.
     */
    private companion object {
        const val PREFS = "alvovel_strength_draft"
        const val KEY_DRAFT = "active_session"
    }
}
