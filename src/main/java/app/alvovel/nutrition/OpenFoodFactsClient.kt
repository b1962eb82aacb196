/*
 * Looks up a barcode on Open Food Facts, trying the v3 product endpoint and then the v2 one with
 * the same field list. The first body that parseBarcodeFood turns into a result is returned, and a
 * 404 or unparseable body moves on to the next endpoint. Rate limits, server errors and exceptions
 * make an unmatched search end as Failed rather than NotFound.
 */
package app.alvovel.nutrition

import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

object OpenFoodFactsClient {
    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    fun lookup(rawBarcode: String): BarcodeFoodResult {
        val barcode = normalizeBarcodeForLookup(rawBarcode)
        // The length is checked after normalization, so a result under 8 characters fails without
        // any network call.
        if (barcode.length < 8) return BarcodeFoodResult.Failed("Enter a valid barcode.")

        var sawTransientFailure = false
        for (url in endpoints(barcode)) {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Alvovel/4.0.0-beta.88 (Android; support@app.example)")
                .header("Accept", "application/json")
                .get()
                .build()
            try {
                client.newCall(request).execute().use { response ->
                    if (response.code == 404) return@use
                    if (!response.isSuccessful) {
                        // Only 429 and 5xx count as transient. A 403 is skipped silently, so a v3
                        // 403 followed by a v2 404 gives NotFound, while a v3 503 followed by a v2
                        // 404 gives Failed.
                        sawTransientFailure = sawTransientFailure || response.code == 429 || response.code >= 500
                        return@use
                    }
                    val body = response.body?.string().orEmpty()
                    // The return leaves lookup with the first parsed result; a null falls through
                    // to the next endpoint without marking a failure.
                    parseBarcodeFood(barcode, body)?.let { return it }
                }
            } catch (_: Exception) {
                // This covers network errors, timeouts and anything thrown while parsing.
                sawTransientFailure = true
            }
        }
        return if (sawTransientFailure) {
            BarcodeFoodResult.Failed("Food lookup is temporarily unavailable. You can still enter the label once and Alvovel will remember it.")
        } else {
            BarcodeFoodResult.NotFound
        }
    }

    private const val PRODUCT_FIELDS = "code,product_name,product_name_en,product_name_fr,generic_name,brands,quantity,serving_size,serving_quantity,nutriments"

    private fun endpoints(barcode: String): List<HttpUrl> = listOf(
        "https://world.openfoodfacts.org/api/v3/product/$barcode".toHttpUrl().newBuilder()
            .addQueryParameter("fields", PRODUCT_FIELDS)
            .build(),
        "https://world.openfoodfacts.org/api/v2/product/$barcode.json".toHttpUrl().newBuilder()
            .addQueryParameter("fields", PRODUCT_FIELDS)
            .build()
    )
}
