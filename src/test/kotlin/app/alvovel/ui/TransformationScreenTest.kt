package app.alvovel.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import app.alvovel.analytics.TransformationEngine
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.WhoopRepository
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransformationScreenTest {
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

    private fun openTransformation() {
        compose.onNodeWithContentDescription("Hub").performClick()
        // The hub's nodes overlap on the small test screen, so the tile's own click action is used.
        compose.onAllNodesWithContentDescription("Transformation").onFirst().performSemanticsAction(SemanticsActions.OnClick)
    }

    private fun awaitEvent(from: Long, to: Long, type: LifestyleEventType): LifestyleEvent {
        val store = LifestyleEventStore(WhoopRepository.from(compose.activity))
        var found: LifestyleEvent? = null
        compose.waitUntil(10_000) {
            found = runBlocking { store.events(from, to) }.firstOrNull { it.type == type }
            found != null
        }
        return found!!
    }

    @Test
    fun theHubTileOpensTheSetupAndACheckInOnTheScreenIsStored() {
        acceptTerms()
        openTransformation()
        // The screen shows its loading placeholder until the stored settings are read.
        compose.waitUntil(10_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("Choose your goal")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Choose your goal").assertExists()
        compose.onNodeWithText("Save").performScrollTo().performClick()
        assertEquals(TransformationEngine.Goal.GENERAL_FITNESS, TransformationStore.from(compose.activity).load()!!.goal)
        compose.onNodeWithText("Workouts completed (%)").performScrollTo().performTextInput("80")
        compose.onNodeWithText("Energy (0–10)").performScrollTo().performTextInput("7")
        compose.onNodeWithText("Save check-in").performScrollTo().performClick()
        // Two answers of six give limited evidence; the screen shows the review once it is saved.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("The review has limited evidence", substring = true).fetchSemanticsNodes().isNotEmpty() }
        val event = awaitEvent(1, Long.MAX_VALUE, LifestyleEventType.CHECK_IN)
        assertEquals("transformation-weekly-review", event.source)
        assertEquals("80", event.attributes["workoutCompletionPct"])
        assertEquals("7", event.attributes["energy0To10"])
        assertEquals("limited", event.attributes["confidence"])
    }

    @Test
    fun aMeasurementIsOfferedOnlyInRangeAndStoredAtNoon() {
        TransformationStore.from(compose.activity).save(
            TransformationStore.Config(true, TransformationEngine.Goal.FAT_LOSS, LocalDate.now(), 12, 3, 82.0),
        )
        acceptTerms()
        openTransformation()
        compose.onNodeWithText("Progress").performClick()
        compose.onNodeWithText("Weight (kg)").performTextInput("7")
        compose.onNodeWithText("Save").assertDoesNotExist()
        compose.onNodeWithText("Weight (kg)").performTextInput("9.5")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        val noon = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        val event = awaitEvent(noon, noon, LifestyleEventType.BODY_MEASUREMENT)
        assertEquals(mapOf("weightKg" to "79.5", "comparableConditions" to "true"), event.attributes)
    }

    @Test
    fun savingASetInTheStrengthStudioStoresTheWorkout() {
        acceptTerms()
        compose.onAllNodesWithText("Exertion").onFirst().performClick()
        compose.onNodeWithText("Strength studio").performClick()
        compose.onNodeWithText("Full body foundation").performClick()
        compose.onNodeWithText("Finish workout").performScrollTo().performClick()
        compose.onNodeWithText("Complete at least one working set to save the session.").assertExists()
        compose.onAllNodes(androidx.compose.ui.test.isToggleable()).onFirst().performScrollTo().performClick()
        compose.onNodeWithText("Finish workout").performScrollTo().performClick()
        val repo = WhoopRepository.from(compose.activity)
        // The sets are written after the workout row; the message shows once all is saved.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Session saved.").fetchSemanticsNodes().isNotEmpty() }
        val row = runBlocking { repo.allWorkouts(0, Long.MAX_VALUE, 10) }.single()
        assertEquals("lifting", row.deviceId)
        val sets = runBlocking { repo.strengthSets(row.deviceId, row.startTs) }
        assertEquals(listOf("Back Squat" to 6), sets.map { it.exerciseName to it.reps })
    }
}
