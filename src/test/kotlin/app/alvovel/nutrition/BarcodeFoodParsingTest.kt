/*
 * Checks that barcodes in different forms normalise to one lookup key. Also checks how a product
 * lookup response becomes a per-serving food, or null when it carries no usable nutrition.
 */
package app.alvovel.nutrition

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarcodeFoodParsingTest {
    @Test
    fun barcodesNormalizeToOneLookupKey() {
        // The hyphen is dropped and the digits are left-padded with zeros. An 11-digit code
        // becomes 13 digits, 123 becomes 8 digits, and a code of only zeros normalises to an empty
        // key.
        assertEquals("0012345678905", normalizeBarcodeForLookup("0012345678905"))
        assertEquals("0012345678905", normalizeBarcodeForLookup("12345-678905"))
        assertEquals("00000123", normalizeBarcodeForLookup("123"))
        assertEquals("", normalizeBarcodeForLookup("000"))
    }

    @Test
    fun productIsScaledToItsServingWithKilojouleFallback() {
        val json = """{"product":{"product_name":"Oat Bar","brands":"Acme, Other","serving_quantity":40,
            "nutriments":{"energy-kj_100g":1000,"proteins_100g":10,"carbohydrates_100g":60,"fat_100g":5,
            "sodium_100g":0.5,"sugars_serving":7}}}"""
        // serving_quantity 40 scales each per-100 g value by 0.4. So 1000 kJ becomes 400 kJ and is
        // divided by 4.184 for kcal, and protein 10, carbs 60 and fat 5 become 4, 24 and 2. Sodium
        // 0.5 g becomes 0.2 g, which is 200 mg. sugars_serving is used as given, and only the
        // first brand goes into the name.
        val food = parseBarcodeFood("0012345678905", json)!!.food
        assertEquals("Oat Bar \u00b7 Acme", food.name)
        assertEquals("40 g serving", food.servingLabel)
        assertEquals(1000 * 0.4 / 4.184, food.calories, 1e-9)
        assertEquals(4.0, food.proteinGrams, 1e-9)
        assertEquals(24.0, food.carbsGrams, 1e-9)
        assertEquals(2.0, food.fatGrams, 1e-9)
        assertEquals(7.0, food.sugarGrams!!, 1e-9)
        assertEquals(200.0, food.sodiumMg!!, 1e-9)
        assertNull(food.fiberGrams)
    }

    @Test
    fun productsWithoutEnergyOrMacrosAreNotFound() {
        // With no energy and a negative fat value there is nothing usable, so the result is null,
        // the same as for text that is not JSON.
        assertNull(parseBarcodeFood("12345678", """{"product":{"product_name":"Water","nutriments":{"fat_100g":-1}}}"""))
        assertNull(parseBarcodeFood("12345678", "not json"))
    }
}
