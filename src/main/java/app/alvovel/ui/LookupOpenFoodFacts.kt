package app.alvovel.ui

import app.alvovel.nutrition.BarcodeFoodResult
import app.alvovel.nutrition.OpenFoodFactsClient

/** Looks the barcode up directly in Open Food Facts. */
internal fun lookupOpenFoodFacts(normalizedBarcode: String): BarcodeFoodResult {
    // Not suspending, so callers must run it off the main thread.
    return OpenFoodFactsClient.lookup(normalizedBarcode)
}
