/*
 * Outcome of a barcode lookup: a found food, no match, or a failure carrying a message.
 */
package app.alvovel.nutrition

sealed interface BarcodeFoodResult {
    data class Found(val food: BarcodeFood) : BarcodeFoodResult
    data object NotFound : BarcodeFoodResult
    data class Failed(val reason: String) : BarcodeFoodResult
}
