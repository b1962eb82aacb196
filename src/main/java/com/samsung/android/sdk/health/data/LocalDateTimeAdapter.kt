/*
 * Gson adapter that writes LocalDateTime as an ISO local date-time string and parses it back. JSON
 * null maps to Kotlin null in both directions. A malformed string makes LocalDateTime.parse throw
 * DateTimeParseException.
 */
package com.samsung.android.sdk.health.data

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

internal class LocalDateTimeAdapter : TypeAdapter<LocalDateTime>() {

    private val formatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME

    override fun read(reader: JsonReader): LocalDateTime? {
        return if (reader.peek() == JsonToken.NULL) {
            reader.nextNull()
            null
        } else {
            val dateTimeString = reader.nextString()
            LocalDateTime.parse(dateTimeString, formatter)
        }
    }

    override fun write(writer: JsonWriter, value: LocalDateTime?) {
        if (value == null) {
            writer.nullValue()
        } else {
            writer.value(value.format(formatter))
        }
    }
}
