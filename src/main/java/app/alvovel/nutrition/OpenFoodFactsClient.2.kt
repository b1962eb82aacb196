/*
 * Turns barcode product data into BarcodeFoodResult.Found values along two paths: one parses raw
 * response text whose "product" object holds per-serving or per-100 g nutriments, and the other
 * reads a flat, already-parsed object with fixed keys. Both paths read numbers through
 * optFiniteDouble. Both return null when calories, protein, carbs and fat are all zero or less.
 * The cloud path also runs its barcode through normalizeBarcodeForLookup.
 */
package app.alvovel.nutrition

import org.json.JSONObject

/**
 * Keeps digits only, drops leading zeros and caps the result at 32 digits, then pads by length.
 * For example, "0 12345-67890" becomes "1234567890" (10 digits), which is padded to
 * "0001234567890". An 8-digit code, or one of 13 or more digits, is returned as is, and input with
 * no nonzero digit gives "".
 */
internal fun normalizeBarcodeForLookup(raw: String): String {
    val digits = raw.filter { it.isDigit() }.trimStart('0').take(32)
    if (digits.isEmpty()) return ""
    return when (digits.length) {
        in 1..7 -> digits.padStart(8, '0')
        in 9..12 -> digits.padStart(13, '0')
        else -> digits
    }
}

internal fun parseBarcodeFood(barcode: String, json: String): BarcodeFoodResult.Found? {
    // Malformed text or a missing "product" object yields null. Missing nutriments leave every
    // nutrient at zero, so the check below also returns null.
    val root = runCatching { JSONObject(json) }.getOrNull() ?: return null
    val product = root.optJSONObject("product") ?: return null
    val nutriments = product.optJSONObject("nutriments") ?: JSONObject()
    val productName = sequenceOf("product_name", "product_name_en", "product_name_fr", "generic_name")
        .map { product.optString(it).trim() }
        .firstOrNull { it.isNotBlank() }
        .orEmpty()
    val brand = product.optString("brands").substringBefore(',').trim()
    // distinct drops the brand when it equals the product name, so "Oats" with brand "Oats" stays
    // "Oats".
    val name = listOf(productName, brand)
        .filter { it.isNotBlank() }
        .distinct()
        .joinToString(" \u00b7 ")
        .ifBlank { "Scanned food" }
    val servingGrams = optFiniteDouble(product, "serving_quantity")?.takeIf { it > 0.0 }
    val servingLabel = product.optString("serving_size")
        .trim()
        .ifBlank {
            // A serving of 30.0 gives "30 g serving" and 27.5 gives "27.5 g serving". Without
            // serving grams the label is "100 g", matching the per-100 g scaling.
            servingGrams?.let { "${it.cleanFoodNumber()} g serving" } ?: "100 g"
        }

    // Falls back to kilojoules converted to kilocalories.
    val calories = sequenceOf("energy-kcal", "energy_kcal")
        .map { parseNutrient(nutriments, servingGrams, it) }
        .firstOrNull { it > 0.0 }
        ?: sequenceOf("energy-kj", "energy_kj")
            .map { parseNutrient(nutriments, servingGrams, it) }
            .firstOrNull { it > 0.0 }
            ?.div(4.184)
        ?: 0.0
    val protein = parseNutrient(nutriments, servingGrams, "proteins")
    val carbs = parseNutrient(nutriments, servingGrams, "carbohydrates")
    val fat = parseNutrient(nutriments, servingGrams, "fat")
    val fiber = parseOptionalNutrient(nutriments, servingGrams, "fiber")
    val sugar = parseOptionalNutrient(nutriments, servingGrams, "sugars")
    // Sodium is reported in grams; stored in milligrams.
    val sodium = parseOptionalNutrient(nutriments, servingGrams, "sodium")?.times(1000.0)

    // Only the optional nutrients may all be absent; at least one core value must be positive.
    if (calories <= 0.0 && protein <= 0.0 && carbs <= 0.0 && fat <= 0.0) return null
    return BarcodeFoodResult.Found(
        BarcodeFood(
            barcode = barcode,
            name = name,
            servingLabel = servingLabel,
            servingGrams = servingGrams,
            calories = calories,
            proteinGrams = protein,
            carbsGrams = carbs,
            fatGrams = fat,
            fiberGrams = fiber,
            sugarGrams = sugar,
            sodiumMg = sodium,
        ),
    )
}

/**
 * A non-negative per-serving value wins. Otherwise the per-100 g value is scaled, so 12 g per 100
 * g with a 30 g serving gives 3.6. A missing value gives 0.0 and a negative per-100 g value clamps
 * to 0.
 */
private fun parseNutrient(json: JSONObject, servingGrams: Double?, baseKey: String): Double {
    optFiniteDouble(json, "${baseKey}_serving")?.takeIf { it >= 0.0 }?.let { return it }
    val per100 = optFiniteDouble(json, "${baseKey}_100g") ?: return 0.0
    return per100.coerceAtLeast(0.0) * ((servingGrams ?: 100.0) / 100.0)
}

/**
 * Unlike parseNutrient, this returns null for an absent or negative value, keeping "not reported"
 * distinct from zero.
 */
private fun parseOptionalNutrient(json: JSONObject, servingGrams: Double?, baseKey: String): Double? {
    optFiniteDouble(json, "${baseKey}_serving")?.takeIf { it >= 0.0 }?.let { return it }
    val per100 = optFiniteDouble(json, "${baseKey}_100g")?.takeIf { it >= 0.0 } ?: return null
    return per100 * ((servingGrams ?: 100.0) / 100.0)
}

internal fun parseCloudBarcodeFood(product: JSONObject): BarcodeFoodResult.Found? {
    val barcode = normalizeBarcodeForLookup(product.optString("barcode"))
    val name = product.optString("name").trim()
    val servingLabel = product.optString("servingLabel").trim()
    val calories = optFiniteDouble(product, "calories")?.coerceAtLeast(0.0) ?: 0.0
    val protein = optFiniteDouble(product, "proteinG")?.coerceAtLeast(0.0) ?: 0.0
    val carbs = optFiniteDouble(product, "carbsG")?.coerceAtLeast(0.0) ?: 0.0
    val fat = optFiniteDouble(product, "fatG")?.coerceAtLeast(0.0) ?: 0.0
    val fiber = optFiniteDouble(product, "fiberG")?.coerceAtLeast(0.0)
    val sugar = optFiniteDouble(product, "sugarG")?.coerceAtLeast(0.0)
    val sodium = optFiniteDouble(product, "sodiumMg")?.coerceAtLeast(0.0)
    // After normalization, only an empty barcode is shorter than 8 digits. Negative numbers were
    // already clamped to 0.
    if (barcode.length < 8 || name.isBlank() || (calories <= 0.0 && protein <= 0.0 && carbs <= 0.0 && fat <= 0.0)) return null
    return BarcodeFoodResult.Found(
        BarcodeFood(
            barcode = barcode,
            name = name,
            servingLabel = servingLabel.ifBlank { "Label serving" },
            servingGrams = optFiniteDouble(product, "servingGrams")?.takeIf { it > 0.0 },
            calories = calories,
            proteinGrams = protein,
            carbsGrams = carbs,
            fatGrams = fat,
            fiberGrams = fiber,
            sugarGrams = sugar,
            sodiumMg = sodium,
            dataSource = product.optString("dataSource").trim().ifBlank { "Alvovel food resolver" },
        ),
    )
}

private fun optFiniteDouble(json: JSONObject, key: String): Double? {
    if (!json.has(key) || json.isNull(key)) return null
    // Numeric strings such as "12.5" are accepted, while NaN or infinite results become null.
    val value = when (val raw = json.opt(key)) {
        is Number -> raw.toDouble()
        is String -> raw.toDoubleOrNull()
        else -> null
    } ?: return null
    return value.takeIf { it.isFinite() }
}

private fun Double.cleanFoodNumber(): String =
    if (this % 1.0 == 0.0) toInt().toString() else "%.1f".format(this)
