/*
 * Converts transformation profiles, onboarding drafts and workout plans to and from JSON through
 * one shared Gson instance. Decoding wraps parsing in runCatching, so malformed JSON or a throwing
 * adapter yields null instead of an exception. It then drops any object that fails a per-type
 * check. Two private adapters store IntRange as a two-element array and LocalDate as an ISO date
 * string, and both read and write JSON null.
 */
package app.alvovel.data

import app.alvovel.analytics.TransformationDomain
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.time.LocalDate
import java.time.format.DateTimeFormatter

object TransformationPersistenceCodec {
    /**
     * The adapters registered here also apply to IntRange and LocalDate fields nested inside the
     * encoded objects. With HTML escaping off, characters such as < and = are stored literally.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(IntRange::class.java, IntRangeAdapter())
        .registerTypeAdapter(LocalDate::class.java, LocalDateAdapter())
        .disableHtmlEscaping()
        .create()

    fun encode(profile: TransformationDomain.Profile): String = gson.toJson(profile)

    fun encode(draft: TransformationDomain.OnboardingDraft): String = gson.toJson(draft)

    fun encode(plan: TransformationDomain.WorkoutPlan): String = gson.toJson(plan)

    fun decodeProfile(json: String): TransformationDomain.Profile? = runCatching {
        gson.fromJson(json, TransformationDomain.Profile::class.java)?.takeIf {
            // A profile with a blank id, or an age outside 13 through 100 such as 12 or 101,
            // decodes to null.
            it.id.isNotBlank() && it.ageYears in 13..100
        }
    }.getOrNull()

    fun decodeDraft(json: String): TransformationDomain.OnboardingDraft? = runCatching {
        gson.fromJson(json, TransformationDomain.OnboardingDraft::class.java)?.takeIf {
            // Drafts with schemaVersion 3 or higher are rejected.
            it.schemaVersion <= 2
        }
    }.getOrNull()

    fun decodePlan(json: String): TransformationDomain.WorkoutPlan? = runCatching {
        // A plan needs at least one day, and each day needs at least one exercise, so a single
        // empty day rejects the whole plan.
        gson.fromJson(json, TransformationDomain.WorkoutPlan::class.java)?.takeIf { plan ->
            plan.days.isNotEmpty() && plan.days.all { it.exercises.isNotEmpty() }
        }
    }.getOrNull()

    private class IntRangeAdapter : TypeAdapter<IntRange>() {
        override fun write(out: JsonWriter, value: IntRange?) {
            if (value == null) {
                out.nullValue()
            } else {
                // Only the ends are written, so 3..8 becomes [3,8] and no step is kept.
                out.beginArray().value(value.first).value(value.last).endArray()
            }
        }

        override fun read(reader: JsonReader): IntRange? {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            reader.beginArray()
            val first = reader.nextInt()
            val last = reader.nextInt()
            reader.endArray()
            // Reversed input such as [8,3] gives the empty range 8..3 rather than an error. A
            // third element makes endArray throw, which the decode functions turn into null.
            return first..last
        }
    }

    private class LocalDateAdapter : TypeAdapter<LocalDate>() {
        override fun write(out: JsonWriter, value: LocalDate?) {
            if (value == null) out.nullValue() else out.value(value.format(DateTimeFormatter.ISO_LOCAL_DATE))
        }

        override fun read(reader: JsonReader): LocalDate? {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }
            // Unparseable text throws, and decoding catches that and returns null.
            return LocalDate.parse(reader.nextString(), DateTimeFormatter.ISO_LOCAL_DATE)
        }
    }
}
