/*
 * Converts list-valued session and series fields between lists of entry objects and lists of
 * gzip-compressed JSON byte arrays, through CompressedJson. serialize encodes each element into
 * its own blob and keeps order and count. deserialize decodes each blob into the entry class that
 * the field determines. At version 0 the two session fields accept at most one element. A null
 * value, or a field outside the handled set, yields null.
 */
package com.samsung.android.sdk.health.data

import com.samsung.android.sdk.health.data.CompressedJson.fromCompressedJson
import com.samsung.android.sdk.health.data.CompressedJson.toCompressedJson
import com.samsung.android.sdk.health.data.data.Field
import com.samsung.android.sdk.health.data.data.entries.BloodGlucose
import com.samsung.android.sdk.health.data.data.entries.ExerciseSession
import com.samsung.android.sdk.health.data.data.entries.HeartRate
import com.samsung.android.sdk.health.data.data.entries.OxygenSaturation
import com.samsung.android.sdk.health.data.data.entries.SkinTemperature
import com.samsung.android.sdk.health.data.data.entries.SleepSession
import com.samsung.android.sdk.health.data.error.InvalidRequestException
import com.samsung.android.sdk.health.data.request.DataType

internal object SeriesFieldHandler : FieldHandler {
    /**
     * These six fields each have a matching branch in both serialize and deserialize; a field
     * added here without a branch would return null.
     */
    private val seriesFields =
        setOf(
            DataType.ExerciseType.SESSIONS,
            DataType.SleepType.SESSIONS,
            DataType.HeartRateType.SERIES_DATA,
            DataType.BloodOxygenType.SERIES_DATA,
            DataType.SkinTemperatureType.SERIES_DATA,
            DataType.BloodGlucoseType.SERIES_DATA
        )

    override fun getSupportedFields(): Set<Field> = seriesFields

    /**
     * The value is cast to List, so a non-list value throws ClassCastException. Element types are
     * not checked here; each element is handed to Gson as it is.
     */
    override fun serialize(field: Field, value: Any?, version: Int): Any? {
        (value as List<*>?)?.let {
            when (field) {
                DataType.ExerciseType.SESSIONS -> {
                    // At version 0, a list of 2 sessions throws InvalidRequestException 1001,
                    // while 0 or 1 session passes. Any other version accepts any count.
                    if (version == 0 && it.size > 1) {
                        throw InvalidRequestException(
                            1001,
                            "Insert and Update operations for multiple sessions are not supported"
                        )
                    }

                    return it.serializeList()
                }
                DataType.SleepType.SESSIONS -> {
                    if (version == 0 && it.size > 1) {
                        throw InvalidRequestException(
                            1001,
                            "Insert and Update operations for multiple sessions are not supported"
                        )
                    }

                    return it.serializeList()
                }
                // Series fields have no size limit at any version.
                DataType.HeartRateType.SERIES_DATA -> {
                    return it.serializeList()
                }
                DataType.BloodOxygenType.SERIES_DATA -> {
                    return it.serializeList()
                }
                DataType.SkinTemperatureType.SERIES_DATA -> {
                    return it.serializeList()
                }
                DataType.BloodGlucoseType.SERIES_DATA -> {
                    return it.serializeList()
                }
            }
        }

        // This is reached when the value is null or the field is not one of the handled ones.
        return null
    }

    /**
     * Presizing to the list size avoids regrowth. A null element is encoded too, because Gson
     * writes it as the JSON text null.
     */
    private fun List<*>.serializeList(): ArrayList<ByteArray> {
        val blobs = ArrayList<ByteArray>(size)
        for (element in this) {
            blobs.add(element.toCompressedJson())
        }
        return blobs
    }

    override fun deserialize(field: Field, value: Any?): Any? {
        (value as List<ByteArray>?)?.let {
            when (field) {
                DataType.ExerciseType.SESSIONS -> {
                    val list = ArrayList<ExerciseSession>(it.size)
                    for (json in it) {
                        // If one blob cannot be decoded, PlatformInternalException from
                        // fromCompressedJson aborts the whole field and no partial list is
                        // returned.
                        list.add(json.fromCompressedJson(clazz = ExerciseSession::class.java))
                    }
                    return list
                }
                DataType.SleepType.SESSIONS -> {
                    val list = ArrayList<SleepSession>(it.size)
                    for (json in it) {
                        list.add(json.fromCompressedJson(clazz = SleepSession::class.java))
                    }
                    return list
                }
                DataType.HeartRateType.SERIES_DATA -> {
                    val list = ArrayList<HeartRate>(it.size)
                    for (json in it) {
                        list.add(json.fromCompressedJson(clazz = HeartRate::class.java))
                    }
                    return list
                }
                DataType.BloodOxygenType.SERIES_DATA -> {
                    val list = ArrayList<OxygenSaturation>(it.size)
                    for (json in it) {
                        list.add(json.fromCompressedJson(clazz = OxygenSaturation::class.java))
                    }
                    return list
                }
                DataType.SkinTemperatureType.SERIES_DATA -> {
                    val list = ArrayList<SkinTemperature>(it.size)
                    for (json in it) {
                        list.add(json.fromCompressedJson(clazz = SkinTemperature::class.java))
                    }
                    return list
                }
                DataType.BloodGlucoseType.SERIES_DATA -> {
                    val list = ArrayList<BloodGlucose>(it.size)
                    for (json in it) {
                        list.add(json.fromCompressedJson(clazz = BloodGlucose::class.java))
                    }
                    return list
                }
            }
        }

        // This is also reached for an unhandled field even when the list is non-null.
        return null
    }
}
