/*
 * Holds a raw byte buffer together with its width and height.
 */
package app.alvovel.ui

data class NutritionLumaFrame(
    val bytes: ByteArray,
    val width: Int,
    val height: Int,
)
