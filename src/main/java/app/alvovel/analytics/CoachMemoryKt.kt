/*
 * Null-tolerant readers for org.json objects and arrays. Each returns null, or an empty list, when
 * a key is missing or holds JSON null.
 */
package app.alvovel.analytics

import org.json.JSONArray
import org.json.JSONObject

internal fun JSONObject.intOrNull(key: String): Int? = if (isNull(key) || !has(key)) null else optInt(key)

internal fun JSONArray.strings(): List<String> = List(length()) { getString(it) }

/**
 * optDouble gives NaN for a value that is not a number, and that value is turned into null here
 * along with infinities.
 */
internal fun JSONObject.doubleOrNull(key: String): Double? =
    if (isNull(key) || !has(key)) null else optDouble(key).takeIf { it.isFinite() }

internal fun JSONObject.stringOrNull(key: String): String? = if (isNull(key) || !has(key)) null else optString(key)

internal fun JSONObject.booleanOrNull(key: String): Boolean? = if (isNull(key) || !has(key)) null else optBoolean(key)

/**
 * A key that is absent or does not hold an array gives an empty list.
 */
internal fun JSONObject.strings(key: String): List<String> = optJSONArray(key)?.strings().orEmpty()
