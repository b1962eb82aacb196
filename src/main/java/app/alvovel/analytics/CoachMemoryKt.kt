package app.alvovel.analytics

import org.json.JSONArray
import org.json.JSONObject

/**
 * Returns null when the key is absent or holds JSON null, unlike optInt, which would give 0.
 */
internal fun JSONObject.intOrNull(key: String): Int? = if (isNull(key) || !has(key)) null else optInt(key)

internal fun JSONArray.strings(): List<String> = List(length()) { getString(it) }
