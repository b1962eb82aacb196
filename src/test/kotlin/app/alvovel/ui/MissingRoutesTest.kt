package app.alvovel.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MissingRoutesTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    // AndroidViewModelFactory keeps one static instance holding the Application of the first test in
    // this JVM that made a view model; dropped so this test's view model gets this test's Application.
    @Before
    fun dropStaleViewModelFactory() = ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .run { isAccessible = true; set(null, null) }

    private fun acceptTerms() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Accept & Continue")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("I have read and accept", substring = true).performClick()
        compose.markOnboarded()
        compose.onNodeWithText("Accept & Continue").performClick()
    }

    @Test
    fun intelligenceFromTodayShowsItsProGateForUnpaid() {
        acceptTerms()
        compose.onNodeWithText("Intelligence · Pro").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Alvovel Intelligence is part of Alvovel Pro")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Plans are not available right now.").assertExists()
    }

    @Test
    fun personalLabFromTheHubShowsItsProGateForUnpaid() {
        acceptTerms()
        compose.onNodeWithContentDescription("Hub").performClick()
        compose.onAllNodesWithContentDescription("Personal Lab").onFirst().performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Personal Lab is part of Alvovel Pro")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Start experiment").assertDoesNotExist()
    }
}
