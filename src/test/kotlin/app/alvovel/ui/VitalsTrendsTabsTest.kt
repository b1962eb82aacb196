/*
 * Checks that an unpaid user, once the terms are accepted, reaches the Signals and Longevity
 * screens, with Longevity's longer ranges behind the Pro gate. It also checks that a vital's
 * detail reads its value from the source whose daily metric holds it. The first test drives
 * MainActivity's UI. The second writes through a new AppViewModel's repository and calls
 * loadVitalDetailMetric directly.
 */
package app.alvovel.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VitalsTrendsTabsTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun signalsAndLongevityTabsOpenTheirScreensWithTheProGateForUnpaid() {
        compose.waitUntil(10_000) {
            compose.onAllNodes(androidx.compose.ui.test.hasText("Accept & Continue")).fetchSemanticsNodes().isNotEmpty()
        }
        // The accept button stays disabled until the checkbox is ticked.
        compose.onNodeWithText("Accept & Continue").assertIsNotEnabled()
        compose.onNodeWithContentDescription("I have read and accept", substring = true).performClick()
        compose.markOnboarded()
        compose.onNodeWithText("Accept & Continue").performClick()
        compose.onAllNodesWithText("Signals").onFirst().performClick()
        compose.onNodeWithText("Respiration").assertExists()
        compose.onAllNodesWithText("Longevity").onFirst().performClick()
        // The user is unpaid because the billing stub never reports an active subscription.
        compose.onNodeWithText("Longer history is part of Alvovel Pro").assertExists()
        compose.onNodeWithText("1Y · Pro").assertExists()
    }

    @Test
    fun aSignalsDetailReadsTheSourceThatMatchesTheBodyValue() {
        val vm = AppViewModel(compose.activity.application)
        val today = LocalDate.now().toString()
        runBlocking {
            // Stores only a Health Connect metric for today, so that source is the only one that
            // can supply respRate.
            vm.repo.upsertDailyMetrics(listOf(DailyMetric(BodySourceIds.HEALTH_CONNECT, today, respRateBpm = 14.24)))
            val metric = loadVitalDetailMetric(vm, today, "respRate")!!
            // 14.24 is shown rounded to one decimal as 14.2 rpm.
            assertEquals("14.2 rpm", metric.finalValue)
            assertEquals(BodySourceIds.HEALTH_CONNECT, metric.winnerSourceId)
        }
    }
}
