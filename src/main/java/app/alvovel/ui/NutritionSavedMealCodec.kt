/*
 * Turns a meal name, NutritionEntry items and coach tags into a SavedMealRow whose itemsJson holds
 * a versioned JSON document, and reads such rows back as SavedMealTemplate. create drops empty
 * items, caps their count, picks a name and calls encode. decode checks the version, rebuilds each
 * item through decodeEntry and maps tag names back to enum entries. Both directions clamp amounts
 * to 0..1,000,000 and cap counts and string lengths the same way.
 */
package app.alvovel.ui

import app.alvovel.data.SavedMealRow
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

object NutritionSavedMealCodec {
    /**
     * decode accepts any version from 1 up to this value, so raising it still reads older rows.
     */
    private const val SCHEMA_VERSION = 1
    /**
     * Caps both what create stores and how many array slots decode reads; extra items are dropped
     * silently.
     */
    private const val MAX_ITEMS = 30

    fun create(
        name: String,
        items: List<NutritionEntry>,
        tags: Set<NutritionCoachTag>,
        nowEpochMs: Long = System.currentTimeMillis(),
    ): SavedMealRow {
        val cleanItems = items.filterNot { it.isEmpty }.take(MAX_ITEMS)
        require(cleanItems.isNotEmpty()) { "A saved meal needs at least one reviewed item." }
        // A blank name falls back to the first two item names joined by " + ", e.g. "Oats + Milk",
        // cut to 60 characters.
        val cleanName = name.trim().ifBlank { cleanItems.take(2).joinToString(" + ") { it.name } }.take(60)
        return SavedMealRow(
            id = UUID.randomUUID().toString(),
            name = cleanName.ifBlank { "Saved meal" },
            createdAtEpochMs = nowEpochMs,
            updatedAtEpochMs = nowEpochMs,
            itemsJson = encode(cleanItems, tags),
        )
    }

    // Returns null for unknown schema versions, malformed JSON or meals without usable items.
    fun decode(row: SavedMealRow): SavedMealTemplate? = runCatching {
        // Any exception thrown while parsing is caught by runCatching and turned into null by
        // getOrNull.
        val root = JSONObject(row.itemsJson)
        val version = root.optInt("schemaVersion", 0)
        // A missing schemaVersion reads as 0, which fails this range check.
        if (version !in 1..SCHEMA_VERSION) return null
        val itemsArray = root.optJSONArray("items") ?: return null
        val items = buildList {
            // The cap applies to array slots before skipping, so fewer than MAX_ITEMS may survive.
            for (index in 0 until minOf(itemsArray.length(), MAX_ITEMS)) {
                // Non-object elements and items that decode as empty are skipped.
                val item = itemsArray.optJSONObject(index)?.let(::decodeEntry)
                if (item != null) add(item)
            }
        }
        if (items.isEmpty()) return null
        // Tag names that match no NutritionCoachTag entry are dropped.
        val tags = root.optJSONArray("tags")
            .toStringSet()
            .mapNotNull { tagName -> NutritionCoachTag.entries.firstOrNull { it.name == tagName } }
            .toSet()
        SavedMealTemplate(
            id = row.id,
            name = row.name.trim().take(60).ifBlank { "Saved meal" },
            items = items,
            tags = tags,
            createdAtEpochMs = row.createdAtEpochMs,
            updatedAtEpochMs = row.updatedAtEpochMs,
        )
    }.getOrNull()

    private fun encode(items: List<NutritionEntry>, tags: Set<NutritionCoachTag>): String {
        val root = JSONObject()
        root.put("schemaVersion", SCHEMA_VERSION)
        // Sorting keeps the output identical for the same tag set.
        root.put("tags", JSONArray(tags.map { it.name }.sorted()))
        val array = JSONArray()
        items.forEach { item ->
            val row = JSONObject()
            row.put("name", item.name.trim().take(80))
            // org.json removes the key when put gets null, so null strings are omitted and decode
            // reads them back as null.
            row.put("serving", item.serving)
            row.put("barcode", item.barcode)
            row.put("calories", item.calories.safeAmount())
            row.put("protein", item.protein.safeAmount())
            row.put("carbs", item.carbs.safeAmount())
            row.put("fat", item.fat.safeAmount())
            row.put("water", item.water.safeAmount())
            row.put("dataSource", item.dataSource)
            // Optional amounts are written as explicit JSON null so they decode as null rather
            // than 0.
            row.put("fiber", item.fiber.optionalToJson())
            row.put("caffeineMg", item.caffeineMg.optionalToJson())
            row.put("sugarG", item.sugarG.optionalToJson())
            row.put("sodiumMg", item.sodiumMg.optionalToJson())
            array.put(row)
        }
        root.put("items", array)
        return root.toString()
    }

    private fun decodeEntry(row: JSONObject): NutritionEntry? {
        // A missing or blank name becomes "Saved food".
        val name = row.optString("name").trim().take(80).ifBlank { "Saved food" }
        val entry = NutritionEntry(
            name = name,
            serving = row.optNullableString("serving")?.take(80),
            barcode = row.optNullableString("barcode")?.filter { it.isDigit() }?.take(32),
            calories = row.safeAmount("calories"),
            protein = row.safeAmount("protein"),
            carbs = row.safeAmount("carbs"),
            fat = row.safeAmount("fat"),
            water = row.safeAmount("water"),
            dataSource = row.optNullableString("dataSource")?.take(80),
            fiber = row.optionalAmount("fiber"),
            caffeineMg = row.optionalAmount("caffeineMg"),
            sugarG = row.optionalAmount("sugarG"),
            sodiumMg = row.optionalAmount("sodiumMg"),
        )
        return entry.takeIf { !it.isEmpty }
    }

    // Amounts are clamped to 0..1,000,000; non-finite values are treated as missing.
    private fun JSONObject.safeAmount(name: String): Double = optDouble(name, 0.0).safeAmount()

    /**
     * Unlike safeAmount, a missing, null or non-finite value yields null instead of 0; optDouble
     * gives NaN for non-numeric text.
     */
    private fun JSONObject.optionalAmount(name: String): Double? =
        if (has(name) && !isNull(name)) optDouble(name).takeIf { !it.isInfinite() && !it.isNaN() }?.coerceIn(0.0, 1_000_000.0)
        else null

    /**
     * For example, -3.5 becomes 0.0 and 1.5e6 becomes 1,000,000.0.
     */
    private fun Double.safeAmount(): Double =
        if (isInfinite() || isNaN()) 0.0 else coerceIn(0.0, 1_000_000.0)

    private fun Double?.optionalToJson(): Any =
        if (this == null || isInfinite() || isNaN()) JSONObject.NULL else coerceIn(0.0, 1_000_000.0)

    /**
     * Strings that are blank after trimming become null.
     */
    private fun JSONObject.optNullableString(name: String): String? =
        if (!has(name) || isNull(name)) null else optString(name).trim().ifBlank { null }

    /**
     * A null array yields an empty set, and blank elements are skipped.
     */
    private fun JSONArray?.toStringSet(): Set<String> = buildSet {
        if (this@toStringSet == null) return@buildSet
        for (index in 0 until length()) {
            optString(index).takeIf { it.isNotBlank() }?.let(::add)
        }
    }
}
