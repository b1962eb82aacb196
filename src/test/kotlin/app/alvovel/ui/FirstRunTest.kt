/*
 * Drives MainActivity's first run under Robolectric through the Compose test rule: terms
 * acceptance, account creation or sign-in, the onboarding steps, and the landing on the Today
 * screen, where "Recovery" marks that screen. Each test starts from the state the CleanStart rule
 * leaves, clicks through the UI, then checks what the steps wrote to AlvovelPrefs, ProfileStore,
 * the notification and body-source stores, and AlvovelCloudAccount. The helpers wait up to ten
 * seconds for text to appear, since steps load asynchronously. restart() recreates the activity,
 * so a test can check what a fresh onCreate reads back from stored state.
 */
package app.alvovel.ui

import android.Manifest
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onLast
import app.alvovel.cloud.AlvovelCloudAccount
import app.alvovel.data.BodySourcePolicyStore
import app.alvovel.notif.CoachNotificationPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FirstRunTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the compose rule launches
     * MainActivity and the first screen already sees it.
     */
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    /**
     * Launches MainActivity for each test; compose.activity and activityRule.scenario below both
     * refer to this launch.
     */
    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for the terms screen, ticks the acceptance box (found by its content description),
     * then presses the button; the button stays disabled until the tick, as the first test
     * asserts, so the order of the two clicks matters.
     */
    private fun acceptTerms() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Accept & Continue")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("I have read and accept", substring = true).performClick()
        compose.onNodeWithText("Accept & Continue").performClick()
    }

    /** Clicks the control with this label, scrolled into view when it sits in the step's scrolling column. */
    private fun tap(label: String) {
        // Requiring a click action skips plain text with the same label, such as a step title;
        // onNode still fails if two clickable nodes match.
        val node = compose.onNode(hasText(label) and hasClickAction())
        // performScrollTo throws when the node has no scrolling parent, so that failure is ignored
        // and the click still happens.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /**
     * Substring match, so a longer message containing the text counts; waitUntil throws if it
     * never shows within ten seconds.
     */
    private fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    /** The activity started again, as after the app was closed: onCreate and the root run anew. */
    private fun restart() {
        // Recreating the activity drops in-memory Compose state while persisted preferences stay,
        // which is what the restart tests rely on.
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
    }

    @Test
    fun theAppsOwnTermsAreShownAndTheirAcceptanceLeadsToOnboarding() {
        // The terms text must be reachable by scrolling, and no node on the screen may mention a
        // calendar.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Accept & Continue")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Not a medical device, not medical advice").performScrollTo().assertExists()
        assertEquals(0, compose.onAllNodes(hasText("calendar", substring = true)).fetchSemanticsNodes().size)
        // Disabled until the acceptance box is ticked.
        compose.onNodeWithText("Accept & Continue").assertIsNotEnabled()
        compose.onNodeWithContentDescription("I have read and accept", substring = true).performClick()
        compose.onNodeWithText("Accept & Continue").performClick()

        // Acceptance moves straight to the account choice of onboarding.
        compose.onNodeWithText("Use existing account").assertExists()
        val prefs = AlvovelPrefs.of(compose.activity)
        // The accepted terms version is recorded at once, while onboarding itself stays marked
        // unfinished.
        assertEquals(Terms.CURRENT_VERSION, prefs.getString(TERMS_ACCEPTED_VERSION_KEY, null))
        assertFalse(prefs.getBoolean(ONBOARDED_KEY, false))
    }

    @Test
    fun onboardingCreatesTheAccountStoresTheBodyProfileAndLandsOnTodayWithTheProfileShown() {
        val address = "ada.first-run@example.org"
        acceptTerms()
        tap("Create account")
        compose.onNodeWithText("Email").performTextInput(address)
        compose.onNodeWithText("Password").performTextInput("correct horse 42")
        // The terms box of the sign-up form sits below the fields, hence the scroll before
        // clicking.
        compose.onNodeWithText("I accept the Alvovel terms", substring = true).performScrollTo().performClick()
        // The name was left blank: the step says so and creates nothing.
        tap("Create account")
        compose.onNodeWithText("Enter your name.").assertExists()
        // The rejected attempt leaves no current cloud account.
        assertNull(AlvovelCloudAccount.current(compose.activity))

        compose.onNodeWithText("Name").performTextInput("Ada Lovelace")
        tap("Create account")
        waitFor("Verification email sent")
        // Following the link of the mail the account sent.
        val mail = AlvovelCloudAccount.sentMails.last { it.to == address && it.kind == "verify" }
        assertTrue(AlvovelCloudAccount.verifyEmail(mail.code))
        // The footer's primary button now reads "I've verified", like the step's own.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("I've verified") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(hasText("I've verified") and hasClickAction()).onLast().performClick()

        waitFor("About you")
        // Read before the stepper is pressed, so the end of the test can expect exactly one year
        // more.
        val age = ProfileStore.from(compose.activity).age
        // Age is the first stepper of the step.
        compose.onAllNodes(hasText("+") and hasClickAction())[0].performScrollTo().performClick()
        tap("Continue")
        // Choosing no tracker is checked at the end as an unset primary body source.
        tap("No tracker yet")
        tap("Continue")
        // The trial step's notice serves as the marker that the step has loaded.
        waitFor("Alvovel Pro products must be published")
        tap("Continue")
        compose.onNode(hasText("Coach notifications")).assertExists()
        // onNode requires a single match, so this asserts the step has exactly one clickable
        // toggle, taken as the coach-notifications switch.
        compose.onNode(hasClickAction() and androidx.compose.ui.test.isToggleable()).performScrollTo().performClick()
        tap("Start Alvovel")

        // Reaching Today is when the onboarded flag and all the step answers must be stored.
        waitFor("Recovery")
        val prefs = AlvovelPrefs.of(compose.activity)
        assertTrue(prefs.getBoolean(ONBOARDED_KEY, false))
        assertEquals("Ada Lovelace", prefs.getString("alvovel.profile.name", null))
        // One press of + raised the stored age by one.
        assertEquals(age + 1, ProfileStore.from(compose.activity).age)
        assertTrue(CoachNotificationPrefs.read(compose.activity).enabled)
        // No tracker was picked, so no primary body source is set.
        assertNull(BodySourcePolicyStore.read(compose.activity).primarySourceId)

        // The hub greets by first name; the account screen shows the full name and the email
        // address.
        compose.onNodeWithContentDescription("Hub").performClick()
        compose.onNodeWithText("Ada", substring = true).assertExists()
        compose.onNodeWithContentDescription("Account").performClick()
        compose.onNodeWithText("Ada Lovelace").assertExists()
        compose.onNodeWithText(address).assertExists()
    }

    @Test
    fun aRestartAfterOnboardingGoesStraightToToday() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Accept & Continue")).fetchSemanticsNodes().isNotEmpty() }
        // Writes the two values that finished onboarding leaves, using commit rather than apply so
        // they are stored before the restart reads them.
        AlvovelPrefs.of(compose.activity).edit()
            .putString(TERMS_ACCEPTED_VERSION_KEY, Terms.CURRENT_VERSION)
            .putBoolean(ONBOARDED_KEY, true)
            .commit()
        restart()
        waitFor("Recovery")
        // Neither the terms step nor the account step appears after the restart.
        assertEquals(0, compose.onAllNodes(hasText("Accept & Continue")).fetchSemanticsNodes().size)
        assertEquals(0, compose.onAllNodes(hasText("Use existing account")).fetchSemanticsNodes().size)
    }

    @Test
    fun theTrialStepOffersNoPlanAndLeavesAnExistingAccountUnpaid() {
        val address = "grace.trial@example.org"
        val context = compose.activity
        // An account made and verified earlier, on another phone.
        AlvovelCloudAccount.createAccount(context, address, "another horse 7").getOrThrow()
        assertTrue(AlvovelCloudAccount.verifyEmail(AlvovelCloudAccount.sentMails.last { it.to == address && it.kind == "verify" }.code))
        AlvovelCloudAccount.clear(context)

        acceptTerms()
        tap("Use existing account")
        compose.onNodeWithText("Email").performTextInput(address)
        compose.onNodeWithText("Password").performTextInput("another horse 7")
        tap("Sign in")
        // The account holds no profile yet, so setup goes on to the body profile.
        waitFor("About you")
        tap("Continue")
        tap("No tracker yet")
        tap("Continue")

        waitFor("Alvovel Pro products must be published")
        // No clickable "Start …" control, such as a trial button, is offered on this step.
        assertEquals(0, compose.onAllNodes(hasText("Start ", substring = true) and hasClickAction()).fetchSemanticsNodes().size)
        // Continuing free keeps the notice on screen; the next Continue moves on to the final
        // step.
        tap("Continue free")
        compose.onNodeWithText("Alvovel Pro products must be published", substring = true).assertExists()
        tap("Continue")
        tap("Start Alvovel")
        waitFor("Recovery")
        compose.onNodeWithContentDescription("Hub").performClick()
        // The hub still offers Pro, so finishing setup left the account without it.
        compose.onNodeWithText("Unlock Pro").assertExists()
    }

    @Test
    fun thePermissionsAreAskedOnlyOnceOnboardingHasFinished() {
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Accept & Continue")).fetchSemanticsNodes().isNotEmpty() }
        // Nothing is requested while the terms are showing.
        assertNull(shadowOf(compose.activity).lastRequestedPermission)

        // Only the onboarded flag is set, without any terms acceptance, and the restart alone
        // triggers the request.
        AlvovelPrefs.of(compose.activity).edit().putBoolean(ONBOARDED_KEY, true).commit()
        restart()
        // The shadow records the last permission request; comparing as a set ignores the order of
        // the three permissions.
        val requested = shadowOf(compose.activity).lastRequestedPermission.requestedPermissions.toSet()
        assertEquals(
            setOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS),
            requested,
        )
    }
}
