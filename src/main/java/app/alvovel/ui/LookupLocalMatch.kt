package app.alvovel.ui

/** Looks the barcode up in the local database through the caller's lookup function. */
internal suspend fun lookupLocalMatch(lookupLocalBarcode: suspend (String) -> NutritionEntry?, normalizedBarcode: String): NutritionEntry? {
    // The barcode is passed through unchanged, so callers normalize it first.
    return lookupLocalBarcode(normalizedBarcode)
}
