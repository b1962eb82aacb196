/*
 * Keeps one shared Gson instance that knows DataType, Instant, Duration and LocalDateTime through
 * custom adapters, and exposes extension functions built on it. Encoding turns a value into a JSON
 * string, gzips its UTF-8 bytes into a memory buffer and returns the bytes. Decoding runs the
 * reverse chain: byte stream, then gunzip, then reader, then Gson. Each stage is closed by nested
 * use blocks. On decode, corrupt archives, malformed JSON and read errors all become
 * PlatformInternalException with code 9003. On encode, an IOException becomes
 * IllegalStateException.
 */
package com.samsung.android.sdk.health.data

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException
import com.samsung.android.sdk.health.data.error.PlatformInternalException
import com.samsung.android.sdk.health.data.request.DataType
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import java.util.zip.ZipException

// Converts values to and from GZIP-compressed JSON blobs.
internal object CompressedJson {

    /**
     * Both directions use this instance, so these adapters must be registered for blobs to
     * round-trip.
     */
    internal val gson: Gson = GsonBuilder()
        .registerTypeAdapter(DataType::class.java, DataTypeAdapter())
        .registerTypeAdapter(Instant::class.java, InstantAdapter())
        .registerTypeAdapter(Duration::class.java, DurationAdapter())
        .registerTypeAdapter(LocalDateTime::class.java, LocalDateTimeAdapter())
        .create()

    fun <T> T.toCompressedJson(): ByteArray {
        val json = gson.toJson(this)

        return try {
            // The JSON length is only a starting capacity for the buffer, which grows as needed.
            ByteArrayOutputStream(json.length).use { byteArrayOutputStream ->
                GZIPOutputStream(byteArrayOutputStream)
                    .use { gzipOutputStream -> gzipOutputStream.write(json.toByteArray(StandardCharsets.UTF_8)) }

                // This read runs after the GZIP stream is closed, because closing writes the
                // remaining compressed data and trailer; reading earlier would give a truncated
                // archive.
                byteArrayOutputStream.toByteArray()
            }
        } catch (e: IOException) {
            throw IllegalStateException(e)
        }
    }

    fun <T : Any> ByteArray.fromCompressedJson(clazz: Class<T>): T {
        return try {
            ByteArrayInputStream(this).use { byteArrayInputStream ->
                GZIPInputStream(byteArrayInputStream).use { gzipInputStream ->
                    InputStreamReader(gzipInputStream).use { reader ->
                        gson.fromJson(reader, clazz)
                    }
                }
            }
        } catch (e: ZipException) {
            // A missing exception message turns into the text "null" here, because toString on a
            // null String returns that text.
            throw PlatformInternalException(
                9003,
                e.message.toString()
            )
        } catch (e: JsonSyntaxException) {
            throw PlatformInternalException(
                9003,
                e.message.toString()
            )
        } catch (e: JsonIOException) {
            throw PlatformInternalException(
                9003,
                e.message.toString()
            )
        } catch (e: IOException) {
            throw PlatformInternalException(
                9003,
                e.message.toString()
            )
        }
    }

    fun Class<*>.parameterizedTypeOf(): ParameterizedTypeImpl =
        ParameterizedTypeImpl(this)
}
