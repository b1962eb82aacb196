/*
 * Drives the Nutrition screen through logging, editing and deleting foods, saved meals, targets,
 * barcode lookup and file imports, and checks both the text on screen and what the repository
 * stores. Each test enters as a returning user. Reads go through WhoopRepository with today's date
 * as both bounds. pick answers the document picker by registering bytes under a content URI and
 * returning that URI as the result. A restart is done by clearing the view-model store and closing
 * the database before recreating the activity, so rows must come back from storage.
 */
package app.alvovel.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import app.alvovel.data.BodySourceIds
import app.alvovel.data.WhoopDatabase
import app.alvovel.data.WhoopRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class NutritionScreenTest {
    // Runs around the activity: each test gets this test's Application in its view model and a
    // database opened in this test's files.
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * ISO-8601 text of the local date, computed once per test instance and used as both the start
     * and the end of every day query.
     */
    private val today = LocalDate.now().toString()

    private fun openNutrition() {
        compose.acceptTermsAsReturningUser()
        compose.onNodeWithText("Nutrition").performScrollTo().performClick()
    }

    /**
     * Built from the current activity on every call, so after recreate the repository comes from
     * the new instance.
     */
    private fun repo() = WhoopRepository.from(compose.activity)

    /**
     * Takes the first value of the day's series, or 0.0 when there is none, so a metric that was
     * never written and one written as zero compare equal.
     */
    private fun stored(key: String): Double = runBlocking {
        repo().metricSeries(BodySourceIds.NUTRITION, key, today, today).firstOrNull()?.value ?: 0.0
    }

    /**
     * Only the first emission of the logs flow is taken, so this reflects what is stored right
     * now.
     */
    private fun logs() = runBlocking { repo().nutritionLogsFlow(today).first() }

    private fun await(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun awaitGone(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty()
    }

    /**
     * Each helper scrolls first because the form lives in a scrolling column.
     */
    private fun fill(label: String, value: String) = compose.onNodeWithText(label).performScrollTo().performTextInput(value)
    private fun replace(label: String, value: String) = compose.onNodeWithText(label).performScrollTo().performTextReplacement(value)
    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    /** Answers the document picker that the last tap opened with content the test registers. */
    private fun pick(name: String, bytes: ByteArray) {
        // The registered stream is what the activity's content resolver returns when this URI is
        // opened.
        val uri = Uri.parse("content://app.alvovel.test/$name")
        shadowOf(compose.activity.contentResolver).registerInputStream(uri, bytes.inputStream())
        val activity = shadowOf(compose.activity)
        // The picker is the newest request for a result.
        var request = activity.nextStartedActivityForResult
        // The loop drains the queue of started activities and keeps the last one.
        while (true) request = activity.nextStartedActivityForResult ?: break
        // Replies with RESULT_OK and the URI as data, which is what a document picker returns.
        activity.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Two foods with serving and servings, one edited and one deleted: the day's totals follow each
     * change; the day is marked complete, and the remaining row is there after a restart. A serving
     * count of zero adds nothing.
     */
    @Test
    fun logFoodsEditAndDeleteOneAndTheRowsComeBackAfterARestart() {
        compose.acceptTermsAsReturningUser()
        // "Log food" on Today raises the quick-add request, so Nutrition opens on its form.
        tap("Log food")
        compose.onNodeWithText("Your first entry will appear here").assertExists()
        fill("Food name", "Oats")
        fill("Serving size", "40 g")
        // With zero servings the entry would add nothing, so Add stays disabled.
        replace("Servings", "0")
        fill("Calories", "150")
        fill("Protein g", "5")
        compose.onNodeWithText("Add").performScrollTo().assertIsNotEnabled()
        // Two servings double the entered values: 150 kcal becomes 300 and 5 g protein becomes 10
        // g.
        replace("Servings", "2")
        tap("Add")
        await("Oats · 40 g · 300 kcal")
        await("Today: 300 kcal · P 10 g")
        fill("Food name", "Milk")
        fill("Calories", "100")
        fill("Water ml", "200")
        tap("Add")
        // Milk adds 100 kcal and 200 ml to the day: 300 + 100 = 400 kcal.
        await("Today: 400 kcal · P 10 g · C 0 g · F 0 g · 200 ml")

        // Newest first: Milk, then Oats.
        compose.onAllNodesWithText("Edit")[1].performScrollTo().performClick()
        compose.onNodeWithText("Oats").assertExists()
        // The calories field holds the row's total, so replacing it with 250 gives a 40 g line of
        // 250 kcal, while protein stays at 10 g.
        replace("Calories", "250")
        tap("Save changes")
        await("Oats · 40 g · 250 kcal")
        // 250 for oats plus 100 for milk.
        await("Today: 350 kcal")
        // Index 0 is Milk, the newest row; deleting it also removes the day's 200 ml of water.
        compose.onAllNodesWithText("Delete")[0].performScrollTo().performClick()
        await("Today: 250 kcal · P 10 g · C 0 g · F 0 g · 0 ml")
        awaitGone("Milk · 100 kcal")
        assertEquals(250.0, stored("calories_in"), 0.0)
        assertEquals(0.0, stored("water_ml"), 0.0)
        tap("Mark complete")
        await("Reopen")
        // Marking the day complete stores 1.0 under this key.
        assertEquals(1.0, stored("nutrition_log_complete"), 0.0)

        // A restart: a new view model on a newly opened database.
        compose.runOnUiThread { compose.activity.viewModelStore.clear() }
        WhoopDatabase.close()
        compose.activityRule.scenario.recreate()
        await("Oats · 40 g · 250 kcal")
        await("Reopen")
        // Only the edited oats row remains, with its serving and totals as stored before the
        // restart.
        val row = logs().single()
        assertEquals("Oats", row.name)
        assertEquals("40 g", row.serving)
        assertEquals(250.0, row.calories, 0.0)
        assertEquals(10.0, row.proteinG, 0.0)
    }

    /**
     * A meal of two foods is saved under a name and added; added again from the saved meals it logs
     * its items once more. An empty meal can't be saved; "Set as today's totals" replaces the day.
     */
    @Test
    fun saveAMealAndAddItAgain() {
        openNutrition()
        tap("Add food")
        fill("Food name", "Toast")
        fill("Calories", "120")
        // The food goes into the meal being built instead of into the day's log.
        tap("Add to meal")
        fill("Food name", "Egg")
        fill("Calories", "80")
        fill("Protein g", "6")
        tap("Add to meal")
        tap("Meal (2)")
        // 120 + 80 = 200 kcal.
        compose.onNodeWithText("Meal total: 200 kcal").assertExists()
        fill("Meal name", "Breakfast")
        tap("Save meal")
        await("Saved")
        await("Breakfast · 200 kcal")
        tap("Add meal")
        // Adding the saved meal logs both of its foods, 200 kcal and 6 g protein.
        await("Today: 200 kcal · P 6 g")
        // The meal being built is now empty, so it cannot be saved.
        tap("Meal (0)")
        compose.onNodeWithText("Save meal").performScrollTo().assertIsNotEnabled()
        // Adding the saved meal a second time logs its items again: 400 kcal and 12 g protein.
        tap("Add to today")
        await("Today: 400 kcal · P 12 g")
        // Sorted because the order of the rows is not what this line checks.
        assertEquals(listOf("Egg", "Egg", "Toast", "Toast"), logs().map { it.name }.sorted())
        val meal = runBlocking { repo().savedMealsFlow().first() }.single()
        // The decoded meal keeps its items in the order they were added.
        assertEquals(listOf("Toast", "Egg"), NutritionSavedMealCodec.decode(meal)!!.items.map { it.name })

        tap("Food")
        fill("Calories", "500")
        // The entered totals replace the day's 400 kcal instead of adding to them.
        tap("Set as today's totals")
        await("Today: 500 kcal · P 0 g · C 0 g · F 0 g · 0 ml")
        assertEquals(500.0, stored("calories_in"), 0.0)
    }

    /** Targets are stored and shown against what the day holds; a protein target that is not a number sets none. */
    @Test
    fun setTargetsAndSeeThemAgainstTheDay() {
        openNutrition()
        tap("Edit nutrition targets")
        fill("Calories kcal (optional)", "2000")
        // "lots" is not a number, so no protein target is stored and no protein line is shown.
        fill("Protein target g", "lots")
        fill("Fluid ml", "2500")
        tap("Save targets")
        await("Energy: 0 / 2000 kcal")
        await("Water: 0 / 2500 ml")
        compose.onAllNodes(hasText("Protein:", substring = true)).fetchSemanticsNodes().let { assertEquals(0, it.size) }
        tap("Add food")
        fill("Calories", "500")
        fill("Water ml", "300")
        tap("Add")
        // Progress counts the logged food against the targets: 500 of 2000 kcal and 300 of 2500
        // ml.
        await("Energy: 500 / 2000 kcal")
        await("Water: 300 / 2500 ml")
        val stored = NutritionTargetStore(compose.activity).load()
        assertEquals(2000.0, stored.calorieTargetKcal!!, 0.0)
        assertNull(stored.proteinTargetG)
        assertEquals(2500.0, stored.waterTargetMl!!, 0.0)
    }

    /** A barcode logged earlier is found locally and fills the form; a barcode of zeros is refused. */
    @Test
    fun aBarcodeLoggedEarlierIsFoundLocally() {
        openNutrition()
        tap("Add food")
        fill("Food name", "Hazelnut spread")
        fill("Serving size", "15 g")
        fill("Barcode", "3017620422003")
        fill("Calories", "80")
        tap("Add")
        await("Hazelnut spread · 15 g · 80 kcal")

        // A barcode of zeros is refused before any lookup is made.
        fill("Barcode", "000")
        tap("Find food")
        await("Enter a valid barcode.")
        // Replaced rather than filled, because the field still holds the refused value.
        replace("Barcode", "3017620422003")
        tap("Find food")
        // The lookup finds the earlier row in local history and fills the form with it.
        await("Found in your Alvovel history. Check the serving before adding.")
        compose.onNodeWithText("Hazelnut spread").assertExists()
        tap("Add")
        // The second add logs another 80 kcal: 80 + 80 = 160.
        await("Today: 160 kcal")
        // Both rows carry the barcode.
        assertEquals(listOf("3017620422003", "3017620422003"), logs().map { it.barcode })
    }

    /**
     * A nutrition CSV sets the days it covers (rows summed per day) and a band export stores one
     * daily row per cycle; rows without a date or with an amount that isn't a number are skipped.
     */
    @Test
    fun importANutritionCsvAndABandExport() {
        openNutrition()
        val yesterday = LocalDate.now().minusDays(1).toString()
        // Two rows fall on today: 400 + 600 = 1000 kcal, protein 20 + 30 = 50, carbohydrates 50 +
        // 70 = 120, fat 10 + 20 = 30; the quoted meal name containing a comma stays one field. The
        // bad-date row and the non-numeric row make two skipped rows.
        val csv = """
            Date,Meal,Calories,Protein (g),Carbohydrates (g),Fat (g)
            $today,Breakfast,400,20,50,10
            "$today","Lunch, with bread",600,30,70,20
            not a date,Dinner,700,1,1,1
            $yesterday,Dinner,lots,1,1,1
        """.trimIndent()
        tap("Import nutrition CSV")
        pick("food.csv", csv.toByteArray())
        await("Imported 1 day of nutrition (2 rows skipped).")
        await("Today: 1000 kcal · P 50 g · C 120 g · F 30 g")

        // The first cycle row is complete; the second has no start time and is the one row
        // skipped.
        val cycles = """
            Cycle start time,Cycle end time,Cycle timezone,Recovery score %,Resting heart rate (bpm),Heart rate variability (ms),Day Strain,Sleep onset,Wake onset,Asleep duration (min),Sleep efficiency %
            $yesterday 22:40:00,,UTC-05:00,67,52,61.5,12.4,$yesterday 23:05:00,$today 06:50:00,412,91
            ,,UTC-05:00,40,60,30,8,,,300,80
        """.trimIndent()
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use {
                // The CSV is stored in a folder inside the zip, so the importer must find the
                // entry by its path there.
                it.putNextEntry(ZipEntry("my_export/physiological_cycles.csv"))
                it.write(cycles.toByteArray())
                it.closeEntry()
            }
        }.toByteArray()
        tap("Import band export")
        pick("export.zip", zip)
        await("Imported 1 day from the band export (1 row skipped).")
        // The cycle that began yesterday evening is read back under today's date on the strap
        // source.
        val day = runBlocking { repo().dailyMetrics(BodySourceIds.STRAP, today, today) }.single()
        assertEquals(67.0, day.recovery!!, 0.0)
        assertEquals(52, day.restingHr)
        assertEquals(412.0, day.totalSleepMin!!, 0.0)
    }
}
