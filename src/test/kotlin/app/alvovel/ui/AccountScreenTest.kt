/*
 * Drives MainActivity's account dialog end to end through Compose semantics. AlvovelCloudAccount
 * serves the accounts, and the tests read mail codes back from its sentMails list. CleanStart is
 * applied as rule order 0, before the activity rule at order 1 launches MainActivity. A second
 * device is modelled by OtherPhone, a context whose preference files carry a prefix, so it keeps
 * its own session while creating, verifying, uploading to or deleting the same account. The
 * waiting helpers idle the main looper inside compose.waitUntil, so posted work and toasts have
 * settled before each check.
 */
package app.alvovel.ui

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.os.Looper
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import app.alvovel.billing.PremiumAccess
import app.alvovel.cloud.AlvovelCloudAccount
import app.alvovel.cloud.AlvovelCloudProfile
import app.alvovel.cloud.AlvovelCloudSync
import app.alvovel.cloud.WorkoutCloudContinuity
import app.alvovel.data.BodySourceIds
import app.alvovel.data.DailyMetric
import app.alvovel.data.WorkoutRow
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountScreenTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /** Another phone of the same user: its own session file, the same account service. */
    private class OtherPhone(base: Context) : ContextWrapper(base) {
        // Returning itself as the application context keeps code that asks this wrapper for
        // applicationContext inside the prefixed preferences, instead of reaching the real app's.
        override fun getApplicationContext(): Context = this
        // Every preferences file name gets the other_phone_ prefix, so a request for "a" opens
        // "other_phone_a", separate from this phone's copy.
        override fun getSharedPreferences(name: String, mode: Int): SharedPreferences =
            super.getSharedPreferences("other_phone_$name", mode)
    }

    /**
     * Looked up on each access from the activity that the compose rule launched.
     */
    private val app get() = compose.activity.applicationContext

    /** An account made and verified during setup on another phone, with its body profile saved. */
    private fun accountFromAnotherPhone(email: String, password: String): Context {
        // The account is created through the other phone's context, so its session lands in the
        // prefixed preferences and not in this phone's.
        val phone = OtherPhone(app)
        AlvovelCloudAccount.createAccount(phone, email, password).getOrThrow()
        // The code from the newest verify mail to this address confirms the email, and
        // verification must report success.
        assertTrue(AlvovelCloudAccount.verifyEmail(lastMail(email, "verify")))
        AlvovelCloudAccount.saveProfile(
            phone, AlvovelCloudProfile("Dana", 41, "female", 63.5, 170.0, "endurance", "metric", 0, null),
        ).getOrThrow()
        // Returning the OtherPhone lets callers upload data or check access under that second
        // session.
        return phone
    }

    /**
     * Picks the newest matching mail; last throws NoSuchElementException when no such mail was
     * sent, which fails the test at once.
     */
    private fun lastMail(email: String, kind: String) =
        AlvovelCloudAccount.sentMails.last { it.to == email && it.kind == kind }.code

    private fun openProfile() {
        // The Local body model text confirms that the Hub, then Account, navigation reached the
        // profile screen.
        compose.acceptTermsAsReturningUser()
        compose.onNodeWithContentDescription("Hub").performClick()
        compose.onNodeWithContentDescription("Account").performClick()
        compose.onNodeWithText("Local body model").assertExists()
    }

    /**
     * Matches the clickable Sign in or Cloud account entry outside any dialog. It therefore works
     * whether the user is signed out or in, and never hits the dialog's own Sign in button. The
     * entry is scrolled into view before the click.
     */
    private fun openAccountDialog() = compose.onNode(
        hasClickAction() and (hasText("Sign in") or hasText("Cloud account")) and !hasAnyAncestor(isDialog()),
    ).performScrollTo().performClick()

    /**
     * Restricting the match to nodes inside a dialog keeps labels such as Sign in from matching
     * the screen entry.
     */
    private fun tapInDialog(label: String) =
        compose.onNode(hasText(label) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()

    private fun typeCredentials(email: String, password: String) {
        // Fields are found by their label text. Text replacement overwrites whatever the field
        // holds, including a remembered address, so repeated calls never append.
        compose.onNode(hasSetTextAction() and hasText("Email")).performTextReplacement(email)
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextReplacement(password)
    }

    private fun signInThroughTheDialog(email: String, password: String) {
        openAccountDialog()
        typeCredentials(email, password)
        tapInDialog("Sign in")
        // Sign-in counts as finished once no dialog node remains.
        awaitUntil { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Each poll idles the main looper before running the check, so posted callbacks and toasts are
     * in place; waitUntil fails after 10 seconds.
     */
    private fun awaitUntil(check: () -> Boolean) = compose.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        check()
    }

    private fun awaitText(text: String) = awaitUntil { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun anAccountIsCreatedThenSignedInAfterOneWrongPassword() {
        openProfile()
        openAccountDialog()
        typeCredentials("new.runner@example.com", "first-secret")
        tapInDialog("Create account")
        // Creating an account signs in at once, still unverified; the toast is the signal that the
        // call has returned.
        awaitUntil { ShadowToast.getTextOfLatestToast() == "Check your email, verify the account, then return here." }
        assertEquals("new.runner@example.com", AlvovelCloudAccount.current(app)?.email)
        assertFalse(AlvovelCloudAccount.current(app)!!.emailVerified)
        compose.onNodeWithText("Verify your email to enable account sync").assertExists()

        openAccountDialog()
        tapInDialog("Sign out")
        // Sign-out takes effect without any waiting.
        assertNull(AlvovelCloudAccount.current(app))
        openAccountDialog()
        // The address that worked is filled in again.
        compose.onNode(hasSetTextAction() and hasText("new.runner@example.com")).assertExists()
        typeCredentials("new.runner@example.com", "wrong-secret")
        tapInDialog("Sign in")
        // A wrong password shows an error and leaves no session; retrying with the right one then
        // signs in.
        awaitText("Incorrect email or password.")
        assertNull(AlvovelCloudAccount.current(app))
        typeCredentials("new.runner@example.com", "first-secret")
        tapInDialog("Sign in")
        awaitUntil { AlvovelCloudAccount.current(app) != null }
        compose.onNodeWithText("new.runner@example.com").assertExists()
    }

    @Test
    fun theEmailIsVerifiedAfterAResentMail() {
        openProfile()
        openAccountDialog()
        typeCredentials("verify.me@example.com", "verify-secret")
        tapInDialog("Create account")
        awaitUntil { AlvovelCloudAccount.current(app) != null }
        openAccountDialog()
        tapInDialog("Resend verification email")
        awaitUntil { ShadowToast.getTextOfLatestToast() == "Verification email sent" }
        // Creation sent one verify mail and the resend sent another, so two are counted.
        assertEquals(2, AlvovelCloudAccount.sentMails.count { it.to == "verify.me@example.com" && it.kind == "verify" })

        // Before the link is followed the account stays unverified.
        tapInDialog("I've verified")
        // The button becoming clickable again marks the check as done.
        awaitUntil { compose.onAllNodes(hasText("I've verified") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        assertFalse(AlvovelCloudAccount.current(app)!!.emailVerified)

        // Following the newest link verifies the account on the service side; the next check picks
        // this up.
        assertTrue(AlvovelCloudAccount.verifyEmail(lastMail("verify.me@example.com", "verify")))
        tapInDialog("I've verified")
        awaitText("Account sync is active for settled daily summaries")
        assertTrue(AlvovelCloudAccount.current(app)!!.emailVerified)
    }

    @Test
    fun aForgottenPasswordIsResetForAKnownAddressOnly() {
        accountFromAnotherPhone("reset.me@example.com", "old-secret")
        openProfile()
        openAccountDialog()
        // An empty password is enough for a reset request. An unknown address gets an error
        // instead of a mail.
        typeCredentials("nobody@example.com", "")
        tapInDialog("Forgot password")
        awaitText("No Alvovel account uses this email.")

        typeCredentials("reset.me@example.com", "")
        tapInDialog("Forgot password")
        awaitUntil { ShadowToast.getTextOfLatestToast() == "Password reset email sent" }
        // The reset mail's code sets the new password, after which the old one must fail.
        assertTrue(AlvovelCloudAccount.resetPassword(lastMail("reset.me@example.com", "reset"), "new-secret"))

        typeCredentials("reset.me@example.com", "old-secret")
        tapInDialog("Sign in")
        awaitText("Incorrect email or password.")
        typeCredentials("reset.me@example.com", "new-secret")
        tapInDialog("Sign in")
        awaitUntil { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        // The account was verified on the other phone, and signing in here reports it as verified.
        assertTrue(AlvovelCloudAccount.current(app)!!.emailVerified)
    }

    @Test
    fun signingInOnAFreshStartRestoresWhatAnEarlierSignInUploaded() {
        val phone = accountFromAnotherPhone("restore.me@example.com", "restore-secret")
        val yesterday = LocalDate.now().minusDays(1).toString()
        val day = DailyMetric(
            BodySourceIds.HEALTH_CONNECT, yesterday, totalSleepMin = 452.0, restingHr = 51, avgHrv = 68.0,
            recovery = 74.0, strain = 9.5,
        )
        // Yesterday's summary and a 45-minute run (2_700 s, starting a day ago) are uploaded as
        // the other phone before this one signs in.
        AlvovelCloudAccount.uploadSnapshot(phone, AlvovelCloudSync.snapshot(day, sleepScore = 81.0)).getOrThrow()
        val start = System.currentTimeMillis() / 1_000 - 86_400
        val run = WorkoutRow("phone", start, start + 2_700, "Run", "manual", avgHr = 148, strain = 10.2)
        AlvovelCloudAccount.uploadTimelineEvents(phone, listOf(WorkoutCloudContinuity.toEvent(run)!!)).getOrThrow()

        openProfile()
        signInThroughTheDialog("restore.me@example.com", "restore-secret")
        val repository = ViewModelProvider(compose.activity)[AppViewModel::class.java].repository
        // Restored data lands under the alvovel-cloud source and is polled for, since it may
        // arrive after the dialog has closed.
        awaitUntil { runBlocking { repository.dailyMetrics("alvovel-cloud", yesterday, yesterday) }.isNotEmpty() }
        val restored = runBlocking { repository.dailyMetrics("alvovel-cloud", yesterday, yesterday) }.single()
        assertEquals(74.0 to 9.5, restored.recovery to restored.strain)
        // A window of a minute either side of the start finds the run, stored with the cloud
        // device id rather than the phone's.
        val workouts = runBlocking { repository.allWorkouts(start - 60, start + 60, 10) }
        assertEquals(listOf("Run" to "alvovel-cloud"), workouts.map { it.sport to it.deviceId })
        val profile = ProfileStore.from(app)
        // The profile saved at setup (age 41, female, 170 cm) reaches ProfileStore, while the name
        // is kept in a separate preference key.
        assertEquals(Triple(41, "female", 170.0), Triple(profile.age, profile.sex, profile.heightCm))
        assertEquals("Dana", AlvovelPrefs.of(app).getString("alvovel.profile.name", null))
        compose.onNodeWithText("Dana").assertExists()
    }

    @Test
    fun restoringTheCloudProfileAppliesTodaysSummaryAloneAndTheSavedProfile() {
        val phone = accountFromAnotherPhone("buttons@example.com", "buttons-secret")
        openProfile()
        signInThroughTheDialog("buttons@example.com", "buttons-secret")
        // Uploaded from the other phone after this sign-in had restored.
        val today = LocalDate.now().toString()
        val earlier = LocalDate.now().minusDays(3).toString()
        // Two summaries are uploaded, today with recovery 66 and three days ago with 58, and the
        // saved age then changes to 42.
        listOf(today to 66.0, earlier to 58.0).forEach { (day, recovery) ->
            val metric = DailyMetric(
                BodySourceIds.HEALTH_CONNECT, day, totalSleepMin = 430.0, restingHr = 53, avgHrv = 61.0,
                recovery = recovery, strain = 8.0,
            )
            AlvovelCloudAccount.uploadSnapshot(phone, AlvovelCloudSync.snapshot(metric, sleepScore = 77.0)).getOrThrow()
        }
        AlvovelCloudAccount.saveProfile(
            phone, AlvovelCloudProfile("Dana", 42, "female", 62.0, 170.0, "endurance", "metric", 0, null),
        ).getOrThrow()
        val repository = ViewModelProvider(compose.activity)[AppViewModel::class.java].repository
        // Reads the cloud-sourced days across the whole range as day to recovery pairs.
        fun cloudDays() = runBlocking { repository.dailyMetrics("alvovel-cloud", earlier, today) }.map { it.day to it.recovery }

        openAccountDialog()
        // The restore button re-reads the cloud after those later uploads.
        tapInDialog("Restore cloud profile")
        awaitUntil { cloudDays().isNotEmpty() }
        // A summary for today is applied alone.
        assertEquals(listOf(today to 66.0), cloudDays())
        // The newer profile is applied too: age 42, not the 41 saved at setup.
        assertEquals(42, ProfileStore.from(app).age)
        // The dialog stays open and confirms the restore.
        awaitText("Cloud profile restored.")
    }

    @Test
    fun theAccountIsDeletedWithItsData() {
        accountFromAnotherPhone("delete.me@example.com", "delete-secret")
        openProfile()
        signInThroughTheDialog("delete.me@example.com", "delete-secret")
        openAccountDialog()
        tapInDialog("Delete account")
        // Deletion takes two taps, the second one confirming it.
        tapInDialog("Delete permanently")
        awaitUntil { compose.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        assertNull(AlvovelCloudAccount.current(app))
        compose.onNodeWithText("Local body model").assertExists()

        // The deleted credentials now fail the same way a wrong password does.
        signInThroughTheDialogExpectingFailure("delete.me@example.com", "delete-secret")
        // The other phone's session no longer reaches any data either.
        assertTrue(AlvovelCloudAccount.downloadProfile(OtherPhone(app)).isFailure)
    }

    private fun signInThroughTheDialogExpectingFailure(email: String, password: String) {
        openAccountDialog()
        typeCredentials(email, password)
        tapInDialog("Sign in")
        awaitText("Incorrect email or password.")
    }

    @Test
    fun aWorkoutSavedWhileSignedOutWaitsInTheOutboxAndIsSentAfterSignIn() {
        val phone = accountFromAnotherPhone("outbox@example.com", "outbox-secret")
        openProfile()
        val vm = ViewModelProvider(compose.activity)[AppViewModel::class.java]
        val start = System.currentTimeMillis() / 1_000 - 7_200
        // Saved while signed out. The outbox entry's id is built from the start seconds, e.g.
        // workout:1700000000.
        vm.saveManualWorkout(WorkoutRow("phone", start, start + 1_800, "Rowing", "manual", avgHr = 132), null)
        awaitUntil { runBlocking { vm.repository.readyWorkoutTimelineOutbox(Long.MAX_VALUE, 50) }.isNotEmpty() }
        assertEquals("workout:$start", runBlocking { vm.repository.readyWorkoutTimelineOutbox(Long.MAX_VALUE, 50) }.single().eventId)

        signInThroughTheDialog("outbox@example.com", "outbox-secret")
        // Signing in drains the outbox. The event then appears through the other phone's session,
        // carrying the workout's id and its sport as label.
        awaitUntil { runBlocking { vm.repository.readyWorkoutTimelineOutbox(Long.MAX_VALUE, 50) }.isEmpty() }
        val cloudEvents = AlvovelCloudAccount.downloadTimelineChanges(phone, 0).getOrThrow().getJSONArray("events")
        assertEquals("workout:$start", cloudEvents.getJSONObject(0).getString("id"))
        assertEquals("Rowing", cloudEvents.getJSONObject(0).getString("label"))
    }

    @Test
    fun nobodyRegistersOrSignsInAsTheFounder() {
        openProfile()
        openAccountDialog()
        // The founder address is refused at creation and fails sign-in like unknown credentials.
        // No session results, and without a Play subscription access is not premium.
        typeCredentials(PremiumAccess.FOUNDER_EMAIL, "founder-secret")
        tapInDialog("Create account")
        awaitText("This address can't be used for an account.")
        tapInDialog("Sign in")
        awaitText("Incorrect email or password.")
        assertNull(AlvovelCloudAccount.current(app))
        assertFalse(PremiumAccess.resolve(app, hasActivePlaySubscription = false).isPremium)
    }
}
