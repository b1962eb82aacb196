/*
 * Shares helpers between the UI tests: a way to skip onboarding by writing its flag, a terms
 * acceptance that lands on Today, and the CleanStart rule. The helpers extend the activity compose
 * rule, so they run against that rule's live activity. CleanStart has to be the outer rule, so
 * that its reset runs before the activity starts and after it has closed.
 */
package app.alvovel.ui

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick

/**
 * Marks onboarding as finished, as a returning user's prefs hold it, so the tests of the screens
 * behind the terms gate land on Today once the terms are accepted.
 */
internal fun AndroidComposeTestRule<*, MainActivity>.markOnboarded() {
    // commit writes synchronously, so the flag is stored before the next click makes the app read
    // it.
    AlvovelPrefs.of(activity).edit().putBoolean(ONBOARDED_KEY, true).commit()
}

/** Accepts the terms as a returning user whose onboarding is finished, so the app lands on Today. */
internal fun AndroidComposeTestRule<*, MainActivity>.acceptTermsAsReturningUser() {
    waitUntil(10_000) { onAllNodes(hasText("Accept & Continue")).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithContentDescription("I have read and accept", substring = true).performClick()
    // The flag is written after the checkbox and before the accept click, so the navigation that
    // click triggers sees onboarding as done.
    markOnboarded()
    onNodeWithText("Accept & Continue").performClick()
}

/**
 * Drops lifecycle's static view-model factory (it keeps the Application of the first test in this
 * JVM) and closes the database singleton, before the activity starts and after it has closed; give
 * it the outer order so a test's activity never runs on another test's database.
 */
class CleanStart : org.junit.rules.ExternalResource() {
    override fun before() {
        // Reaches the private static field by name through reflection; if the field name changes,
        // getDeclaredField throws NoSuchFieldException and every test using this rule fails in
        // before.
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .run { isAccessible = true; set(null, null) }
        app.alvovel.data.WhoopDatabase.close()
    }

    /**
     * Closing again on the way out means the next test's before finds no database opened on this
     * test's files.
     */
    override fun after() = app.alvovel.data.WhoopDatabase.close()
}
