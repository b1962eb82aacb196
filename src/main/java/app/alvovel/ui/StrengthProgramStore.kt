/*
 * Keeps strength-training templates in SharedPreferences: a fixed built-in list, user-made
 * templates stored as one JSON array string, and the id of the selected template. Every read
 * parses the JSON afresh through loadCustom, and every write rebuilds the whole array through
 * saveCustom, so each change replaces the stored list. saveFromSession turns a session's draft
 * exercises into a new custom template, stores it and selects it. delete removes a custom template
 * and clears the selection if it pointed there.
 */
package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

class StrengthProgramStore(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Built-in templates come first, then custom ones in stored order; no check is made for
     * duplicate ids.
     */
    fun templates(): List<StrengthTemplate> = defaults + loadCustom()

    /**
     * Returns null when nothing is selected or when the stored id matches no current template.
     */
    fun selected(): StrengthTemplate? {
        val id = prefs.getString(KEY_SELECTED, null) ?: return null
        return templates().firstOrNull { it.id == id }
    }

    fun select(id: String?) {
        prefs.edit().apply {
            // A null id removes the key rather than storing a null string.
            if (id == null) remove(KEY_SELECTED) else putString(KEY_SELECTED, id)
            apply()
        }
    }

    /**
     * Returns null and stores nothing when no exercise has a non-warmup set.
     */
    fun saveFromSession(exercises: List<StrengthDraftExercise>): StrengthTemplate? {
        val targets = exercises.mapNotNull { exercise ->
            val workingSets = exercise.sets.filterNot { it.warmup }
            if (workingSets.isEmpty()) return@mapNotNull null
            // Reps of zero or less are left out of the range; if none remain the range falls back
            // to 8–12. For example, reps 10, 8 and 0 give repsMin 8 and repsMax 10.
            val reps = workingSets.map { it.reps }.filter { it > 0 }
            StrengthTargetExercise(
                name = exercise.name.take(80),
                muscle = exercise.muscle.take(40),
                workingSets = workingSets.size.coerceIn(1, 12),
                repsMin = reps.minOrNull()?.coerceIn(1, 100) ?: 8,
                repsMax = reps.maxOrNull()?.coerceIn(1, 100) ?: 12,
                targetRir = (workingSets.mapNotNull { it.rir }.averageOrNull()?.toInt() ?: 2).coerceIn(0, 6),
                restSeconds = 120
            )
        }
        if (targets.isEmpty()) return null
        val custom = loadCustom().toMutableList()
        // Custom ids are "custom_<n>"; the new template takes the next free number.
        val nextNumber = (custom.mapNotNull { it.id.removePrefix("custom_").toIntOrNull() }.maxOrNull() ?: 0) + 1
        // With stored ids custom_1 and custom_3 this gives custom_4 and "My session 4"; with no
        // custom templates it gives custom_1.
        val template = StrengthTemplate("custom_$nextNumber", "My session $nextNumber", targets, custom = true)
        custom.add(template)
        saveCustom(custom)
        select(template.id)
        return template
    }

    fun delete(id: String) {
        // Only ids with the custom_ prefix go on, so built-in templates are never deleted.
        if (!id.startsWith("custom_")) return
        saveCustom(loadCustom().filterNot { it.id == id })
        // Clearing the selection keeps selected() from returning null for a removed id while the
        // key still holds it.
        if (prefs.getString(KEY_SELECTED, null) == id) select(null)
    }

    /**
     * runCatching wraps the whole parse, so one malformed entry discards every custom template and
     * yields an empty list rather than a partial one.
     */
    private fun loadCustom(): List<StrengthTemplate> = runCatching {
        val raw = prefs.getString(KEY_CUSTOM, "[]")
        val array = JSONArray(raw)
        buildList {
            for (i in 0 until array.length()) {
                val o = array.getJSONObject(i)
                val exercisesJson = o.optJSONArray("exercises") ?: JSONArray()
                val exercises = buildList {
                    for (j in 0 until exercisesJson.length()) {
                        val e = exercisesJson.getJSONObject(j)
                        val name = e.optString("name").trim().take(80)
                        // Nameless exercises are skipped, and a template left with no exercises is
                        // skipped too; numbers are clamped to the same ranges saveFromSession
                        // uses, with rest limited to 30–600 seconds.
                        if (name.isBlank()) continue
                        add(StrengthTargetExercise(
                            name = name,
                            muscle = e.optString("muscle", "Other").take(40),
                            workingSets = e.optInt("sets", 3).coerceIn(1, 12),
                            repsMin = e.optInt("repsMin", 8).coerceIn(1, 100),
                            repsMax = e.optInt("repsMax", 12).coerceIn(1, 100),
                            targetRir = e.optInt("rir", 2).coerceIn(0, 6),
                            restSeconds = e.optInt("rest", 120).coerceIn(30, 600)
                        ))
                    }
                }
                if (exercises.isNotEmpty()) add(StrengthTemplate(o.optString("id"), o.optString("name", "My session"), exercises, custom = true))
            }
        }
    }.getOrDefault(emptyList())

    /**
     * The JSON keys written here must match the ones loadCustom reads.
     */
    private fun saveCustom(customTemplates: List<StrengthTemplate>) {
        val array = JSONArray()
        customTemplates.forEach { template ->
            array.put(JSONObject()
                .put("id", template.id)
                .put("name", template.name)
                .put("exercises", JSONArray().apply {
                    template.exercises.forEach { e ->
                        put(JSONObject()
                            .put("name", e.name)
                            .put("muscle", e.muscle)
                            .put("sets", e.workingSets)
                            .put("repsMin", e.repsMin)
                            .put("repsMax", e.repsMax)
                            .put("rir", e.targetRir)
                            .put("rest", e.restSeconds))
                    }
                }))
        }
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a following loadCustom sees the new list.
        prefs.edit().putString(KEY_CUSTOM, array.toString()).apply()
    }

    /**
     * Returns null for an empty list because average() would give NaN, and NaN.toInt() is 0, which
     * would replace the default RIR of 2.
     */
    private fun List<Int>.averageOrNull(): Double? = takeIf { it.isNotEmpty() }?.average()

    private companion object {
        const val PREFS = "alvovel_strength_programs"
        const val KEY_CUSTOM = "custom_templates"
        const val KEY_SELECTED = "selected_template"

        // Built-in templates carry custom = false and ids without the custom_ prefix, which keeps
        // them out of the numbering and out of delete.
        val defaults = listOf(
            StrengthTemplate("full_body", "Full body foundation", listOf(
                StrengthTargetExercise("Back Squat", "Legs", 3, 6, 10, targetRir = 2, restSeconds = 150),
                StrengthTargetExercise("Bench Press", "Chest", 3, 6, 10, targetRir = 2, restSeconds = 150),
                StrengthTargetExercise("Seated Row", "Back", 3, 8, 12, targetRir = 2, restSeconds = 120),
                StrengthTargetExercise("Romanian Deadlift", "Legs", 2, 8, 10, targetRir = 3, restSeconds = 150)
            ), false),
            StrengthTemplate("upper", "Upper body", listOf(
                StrengthTargetExercise("Bench Press", "Chest", 3, 6, 10, targetRir = 2, restSeconds = 150),
                StrengthTargetExercise("Barbell Row", "Back", 3, 6, 10, targetRir = 2, restSeconds = 150),
                StrengthTargetExercise("Overhead Press", "Shoulders", 3, 6, 10, targetRir = 2, restSeconds = 120),
                StrengthTargetExercise("Lat Pulldown", "Back", 3, 8, 12, targetRir = 2, restSeconds = 120),
                StrengthTargetExercise("Bicep Curl", "Arms", 2, 8, 15, targetRir = 2, restSeconds = 90),
                StrengthTargetExercise("Tricep Extension", "Arms", 2, 8, 15, targetRir = 2, restSeconds = 90)
            ), false),
            StrengthTemplate("lower", "Lower body", listOf(
                StrengthTargetExercise("Back Squat", "Legs", 3, 5, 8, targetRir = 2, restSeconds = 180),
                StrengthTargetExercise("Romanian Deadlift", "Legs", 3, 6, 10, targetRir = 2, restSeconds = 180),
                StrengthTargetExercise("Lunge", "Legs", 3, 8, 12, targetRir = 2, restSeconds = 120),
                StrengthTargetExercise("Leg Curl", "Legs", 3, 8, 15, targetRir = 2, restSeconds = 90),
                StrengthTargetExercise("Calf Raise", "Legs", 3, 10, 20, targetRir = 2, restSeconds = 75)
            ), false)
        )
    }
}
