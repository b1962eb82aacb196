/*
 * Nutrition facts for one barcoded product: calories and the three macros are required, while
 * serving weight, fiber, sugar and sodium may be null.
 */
package app.alvovel.nutrition

data class BarcodeFood(
    val barcode: String,
    val name: String,
    val servingLabel: String,
    val servingGrams: Double?,
    val calories: Double,
    val proteinGrams: Double,
    val carbsGrams: Double,
    val fatGrams: Double,
    val fiberGrams: Double? = null,
    val sugarGrams: Double? = null,
    val sodiumMg: Double? = null,
    val dataSource: String = "Open Food Facts"
)
