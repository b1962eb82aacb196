package app.alvovel.ui

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import app.alvovel.data.WhoopRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class NutritionScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun acceptTerms() {
        compose.waitUntil(10_000) {
            compose.onAllNodes(androidx.compose.ui.test.hasText("Accept & Continue")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithContentDescription("I have read and accept", substring = true).performClick()
        compose.markOnboarded()
        compose.onNodeWithText("Accept & Continue").performClick()
    }

    // The database outlives a test in this JVM, so totals are read relative to what is there.
    private fun stored(key: String): Double = runBlocking {
        val today = LocalDate.now().toString()
        WhoopRepository.from(compose.activity).metricSeries("nutrition-csv", key, today, today).firstOrNull()?.value ?: 0.0
    }

    private fun awaitTotal(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(androidx.compose.ui.test.hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun fill(label: String, value: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(value)

    /** "Log food" on Today raises the quick-add request, so Nutrition opens on its form. */
    @Test
    fun logFoodFromTodayStoresTheFoodInTodaysTotals() {
        acceptTerms()
        val kcal = stored("calories_in").toInt()
        val protein = stored("protein_g").toInt()
        compose.onNodeWithText("Log food").performScrollTo().performClick()
        fill("Name", "Oats")
        fill("Calories (kcal)", "350")
        fill("Protein (g)", "12")
        compose.onNodeWithText("Add").performScrollTo().performClick()
        awaitTotal("Today: ${kcal + 350} kcal · P ${protein + 12} g")
        assertEquals(kcal + 350.0, stored("calories_in"), 0.0)
        assertEquals(protein + 12.0, stored("protein_g"), 0.0)
    }

    /** A meal adds the sum of its items on top of the day; "Set as today's totals" replaces the day. */
    @Test
    fun aMealAddsItsItemsSumAndSetTotalsReplacesTheDay() {
        acceptTerms()
        compose.onNodeWithText("Nutrition").performScrollTo().performClick()
        compose.onNodeWithText("Add food").performClick()
        val kcal = stored("calories_in").toInt()
        val water = stored("water_ml")
        fill("Calories (kcal)", "200")
        compose.onNodeWithText("Add to meal").performScrollTo().performClick()
        fill("Calories (kcal)", "120")
        fill("Water (ml)", "250")
        compose.onNodeWithText("Add to meal").performScrollTo().performClick()
        compose.onNodeWithText("Meal (2)").performScrollTo().performClick()
        compose.onNodeWithText("Meal total: 320 kcal").assertExists()
        compose.onNodeWithText("Add meal").performScrollTo().performClick()
        awaitTotal("Today: ${kcal + 320} kcal")
        assertEquals(water + 250.0, stored("water_ml"), 0.0)
        fill("Calories (kcal)", "500")
        compose.onNodeWithText("Set as today's totals").performScrollTo().performClick()
        awaitTotal("Today: 500 kcal · P 0 g · C 0 g · F 0 g · 0 ml")
        assertEquals(500.0, stored("calories_in"), 0.0)
        assertEquals(0.0, stored("water_ml"), 0.0)
    }
}
