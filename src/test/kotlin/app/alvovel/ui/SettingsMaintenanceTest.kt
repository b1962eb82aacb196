/*
 * Exercises the maintenance part of Settings: unit choices, backup export and import through
 * documents, clearing local data, the scoring guide, the changelog, the update sheet, support, and
 * the donation nudge. Rules run in order: a clean start, then a stored release plus a dead update
 * endpoint, then the activity launch, then a temporary folder for documents. Document picks are
 * simulated by reading the activity's last started-for-result intent and answering it with a
 * content address whose streams the shadow content resolver serves from a file. Toasts and async
 * work are awaited by idling the main looper inside a bounded wait.
 */
package app.alvovel.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import app.alvovel.data.DailyMetric
import app.alvovel.data.WhoopDatabase
import java.io.FileInputStream
import java.io.FileOutputStream
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsMaintenanceTest {
    @get:Rule(order = 0)
    val cleanStart = CleanStart()

    // A release stored by an earlier check; the start-up check goes to a port on this machine that
    // nothing serves, so it fails as the unreachable release server does.
    @get:Rule(order = 1)
    val storedRelease = object : ExternalResource() {
        override fun before() {
            // Binding port 0 gets a free port from the OS, and use closes the socket at once, so a
            // connection to that port is refused.
            val closedPort = ServerSocket(0).use { it.localPort }
            // This must be set before the compose rule at order 2 launches the activity, or the
            // start-up check would use its usual endpoint.
            System.setProperty("alvovel.updateEndpoint", "http://127.0.0.1:$closedPort/v1/public/releases/latest")
            // commit writes synchronously, so the stored release is on disk before the activity
            // first reads these preferences.
            ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("alvovel_updates", Context.MODE_PRIVATE)
                .edit()
                .putString("version", "4.0.0-beta.89")
                .putInt("version_code", 263)
                .putString("title", "Steadier sleep staging")
                .putString("notes", "Sleep stages settle faster.\n\nFewer wake flags.")
                .putString("apk_url", "https://release-host.example/alvovel-4.0.0-beta.89.apk")
                .putString("page_url", "https://release-host.example/releases/4.0.0-beta.89")
                .commit()
        }

        override fun after() {
            // Clearing the property keeps later tests in the same JVM from inheriting the dead
            // endpoint.
            System.clearProperty("alvovel.updateEndpoint")
        }
    }

    @get:Rule(order = 2)
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule(order = 3)
    val folder = TemporaryFolder()

    private fun openSettings() {
        compose.acceptTermsAsReturningUser()
        compose.onNodeWithContentDescription("Hub").performClick()
        compose.onNodeWithContentDescription("Settings").performClick()
        compose.onNodeWithText("Training goal").assertExists()
    }

    private fun awaitToast(text: String) {
        // A timeout is swallowed so that the assertEquals below fails with the toast text actually
        // shown rather than a bare timeout.
        runCatching { compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); ShadowToast.getTextOfLatestToast() == text } }
        assertEquals(text, ShadowToast.getTextOfLatestToast())
    }

    /** A document in the test's folder that the content resolver reads and writes under a content address. */
    private fun document(name: String, text: String? = null): Uri {
        // With no text the file stays empty; the export test relies on this and lets the app write
        // the contents.
        val file = folder.newFile(name).apply { text?.let(::writeText) }
        // No provider serves this authority; only the streams registered on the shadow resolver
        // below make it readable and writable.
        val uri = Uri.parse("content://app.alvovel.test.documents/$name")
        shadowOf(compose.activity.contentResolver).apply {
            // Each open builds a new FileOutputStream, which truncates the file, so a second
            // export would replace rather than append.
            registerOutputStreamSupplier(uri) { FileOutputStream(file) }
            registerInputStreamSupplier(uri) { FileInputStream(file) }
        }
        return uri
    }

    /** Answers the document picker that the last tap opened with [uri]. */
    private fun pickDocument(action: String, uri: Uri) {
        val activity = compose.activity
        // This takes the most recent started-for-result request, so it must follow the tap that
        // opened the picker and precede any other such tap.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        // Delivering the result on idle means Compose has settled and the result callback is
        // registered before it fires.
        compose.runOnIdle { shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri)) }
    }

    @Test
    fun unitsAndTemperatureAreStoredAndTheWeightAndHeightRowsFollowTheUnitSystem() {
        openSettings()
        val app = compose.activity.applicationContext
        val profile = ProfileStore.from(app)
        // The values are set before the unit switch so the imperial rows have something to
        // convert.
        profile.weightKg = 70.0
        profile.heightCm = 180.0
        compose.onNodeWithText("Imperial").performScrollTo().performClick()
        assertEquals(UnitSystem.IMPERIAL, UnitPrefs.system(app))
        // With no temperature of its own, the temperature follows the unit system.
        assertEquals(TemperatureUnit.FAHRENHEIT, UnitPrefs.temperature(app))
        compose.onNodeWithText("°C").performScrollTo().performClick()
        assertEquals(TemperatureUnit.CELSIUS, UnitPrefs.temperature(app))

        // Leaving Settings and coming back reads the stored units.
        compose.runOnIdle { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithContentDescription("Settings").performClick()
        // 70 kg is about 154.3 lb, shown as 154; 180 cm is about 70.9 in, which rounds to 71 and
        // reads as 5 feet 11 inches.
        compose.onNodeWithContentDescription("Weight, 154 pounds").performScrollTo().assertExists()
        compose.onNodeWithContentDescription("Height, 5 feet 11 inches").assertExists()
        // Match removes the explicit °C choice, so the temperature follows the imperial system
        // back to Fahrenheit.
        compose.onNodeWithText("Match").performScrollTo().performClick()
        assertEquals(TemperatureUnit.FAHRENHEIT, UnitPrefs.temperature(app))
        compose.onNodeWithText("Metric").performScrollTo().performClick()
        assertEquals(TemperatureUnit.CELSIUS, UnitPrefs.temperature(app))
        // Under metric the height row asks for centimetres instead of feet and inches.
        compose.onNodeWithContentDescription("Height in centimetres").assertExists()
    }

    @Test
    fun aBackupExportedToADocumentImportsBackWhatWasWrittenAndAFileThatIsNoBackupIsRefused() {
        openSettings()
        val app = compose.activity.applicationContext
        val profile = ProfileStore.from(app)
        // One daily row for a single device and day, with recovery 71, is the database payload the
        // backup must carry.
        val written = DailyMetric("backup-strap", "2026-12-01", recovery = 71.0)
        runBlocking { WhoopDatabase.get(app).whoopDao().upsertDailyMetrics(listOf(written)) }
        profile.age = 41
        val backup = document("alvovel-backup.alvovel")

        compose.onNodeWithText("Export backup").performScrollTo().performClick()
        pickDocument(Intent.ACTION_CREATE_DOCUMENT, backup)
        // Waiting for the toast makes sure the export has finished writing before the test changes
        // anything.
        awaitToast("Backup exported. Copy this file to your new phone and use Import there to restore everything.")

        // What changes after the export is undone by the import.
        profile.age = 52
        runBlocking { WhoopDatabase.get(app).whoopDao().deleteDailyMetrics("backup-strap", "2026-12-01", "2026-12-01") }
        compose.onNodeWithText("Import backup").performScrollTo().performClick()
        pickDocument(Intent.ACTION_OPEN_DOCUMENT, backup)
        awaitToast("Backup imported. Fully close and reopen Alvovel for it to take effect.")
        // The import brings back the age as it was at export time, replacing the later 52.
        assertEquals(41, profile.age)
        val restored = runBlocking { WhoopDatabase.get(app).whoopDao().dailyMetrics("backup-strap", "2026-12-01", "2026-12-01") }
        // The deleted row is back with its recovery value, so the backup carried database rows and
        // not only preferences.
        assertEquals(listOf(71.0), restored.map { it.recovery })

        val notes = document("notes.txt", "not a backup at all")
        compose.onNodeWithText("Import backup").performScrollTo().performClick()
        pickDocument(Intent.ACTION_OPEN_DOCUMENT, notes)
        // A file that does not parse as a backup is refused, and the age restored above stays at
        // 41.
        awaitToast("That file is not a Alvovel backup.")
        assertEquals(41, profile.age)
    }

    @Test
    fun clearingLocalDataAsksFirstAndErasesOnlyAfterTheConfirm() {
        openSettings()
        // The erase is recorded by the package manager of the context that asked for it.
        val cleared = Shadow.extract<ShadowApplicationPackageManager>(compose.activity.packageManager).clearedApplicationUserDataPackages
        compose.onNodeWithText("Clear local data on this phone").performScrollTo().performClick()
        compose.onNodeWithText("Erase local Alvovel data?").assertExists()
        compose.onNodeWithText("Cancel").performClick()
        compose.onNodeWithText("Erase local Alvovel data?").assertDoesNotExist()
        // Cancel closes the dialog without recording any erase.
        assertTrue(cleared.isEmpty())

        compose.onNodeWithText("Clear local data on this phone").performScrollTo().performClick()
        compose.onNodeWithText("Clear local data").performClick()
        compose.onNodeWithText("Erase local Alvovel data?").assertDoesNotExist()
        // The confirm records exactly one erase, for the app's own package.
        assertEquals(listOf(compose.activity.packageName), cleared)
    }

    @Test
    fun theScoringGuideAndWhatsNewOpenFromSettingsAndClose() {
        openSettings()
        compose.onNodeWithText("How your scores work").performScrollTo().performClick()
        compose.onNodeWithText("Recovery — how ready is your body?").assertExists()
        compose.onNodeWithText("Got it").performClick()
        compose.onNodeWithText("Recovery — how ready is your body?").assertDoesNotExist()

        compose.onNodeWithText("What's new").performScrollTo().performClick()
        compose.onNodeWithText(AppChangelog.releases.first().title).assertExists()
        val firstChange = "• " + AppChangelog.releases.first().items.first()
        // The release's change items stay collapsed until "What changed" is tapped.
        compose.onNodeWithText(firstChange).assertDoesNotExist()
        compose.onNodeWithText("What changed").performScrollTo().performClick()
        compose.onNodeWithText(firstChange).assertExists()
        compose.onNodeWithText("Continue to Alvovel").performScrollTo().performClick()
        // The sheet may take frames to leave, so the test polls for the title to disappear instead
        // of asserting at once.
        compose.waitUntil(5_000) { compose.onAllNodes(hasText(AppChangelog.releases.first().title)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aFailedCheckFallsBackToTheStoredReleaseWhoseSheetOpensTheApk() {
        compose.acceptTermsAsReturningUser()
        compose.onNodeWithContentDescription("Hub").performClick()
        // The stored version 4.0.0-beta.89 is what labels this update badge.
        compose.onNodeWithContentDescription("Alvovel beta 89 update available").performClick()
        compose.onNodeWithText("Steadier sleep staging").assertExists()
        // The failed check leaves the check time unset, so the next start checks again.
        assertEquals(0L, compose.activity.getSharedPreferences("alvovel_updates", Context.MODE_PRIVATE).getLong("last_check_ms", 0L))
        compose.onNodeWithText("Fewer wake flags.").assertExists()
        compose.onNodeWithText("Review update").performClick()
        // The APK link is opened with a view intent started from the application context.
        val started = shadowOf(compose.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://release-host.example/alvovel-4.0.0-beta.89.apk", started.dataString)
        // Opening the link also closes the update sheet.
        compose.onNodeWithText("Review update").assertDoesNotExist()
    }

    @Test
    fun supportOpensAnEmailToTheHelpdeskAndDonateOpensTheDonateLink() {
        openSettings()
        val app = shadowOf(compose.activity.application)
        compose.onNodeWithText("Email support").performScrollTo().performClick()
        val email = app.nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals("mailto:contact@helpdesk.example", email.dataString)
        assertEquals("Alvovel beta support", email.getStringExtra(Intent.EXTRA_SUBJECT))

        compose.onNodeWithText("Donate").performScrollTo().performClick()
        val donate = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, donate.action)
        // The donate button opens the link constant itself, so the link lives in one place.
        assertEquals(DonationStats.DONATE_URL, donate.dataString)

        // A fresh install defers the donation nudge by a full window.
        compose.onNodeWithText("${DonationStats.DOWNLOADS} downloads, ${DonationStats.DONORS} donors").assertDoesNotExist()

        // Without an email app the address is shown instead.
        app.checkActivities(true)
        compose.onNodeWithText("Email support").performScrollTo().performClick()
        // No activity was recorded, so the app caught the failure and fell back to a toast.
        assertNull(app.nextStartedActivity)
        awaitToast("Email contact@helpdesk.example")
    }

    @Test
    fun theDonationNudgeShowsOnceItsWindowHasPassedUntilTheUserOptsOut() {
        compose.acceptTermsAsReturningUser()
        val prefs = compose.activity.getSharedPreferences("alvovel_donate_prefs", Context.MODE_PRIVATE)
        // Setting the last-shown time 13 hours back puts the nudge past its waiting window on this
        // start.
        prefs.edit().putLong("donate.lastShownTs", System.currentTimeMillis() - 13 * 60 * 60 * 1000L).commit()
        compose.onNodeWithContentDescription("Hub").performClick()
        compose.onNodeWithContentDescription("Settings").performClick()
        val stats = "${DonationStats.DOWNLOADS} downloads, ${DonationStats.DONORS} donors"
        compose.onNodeWithText(stats).performScrollTo().assertExists()
        compose.onNodeWithText("Don't ask again").performScrollTo().performClick()
        compose.onNodeWithText(stats).assertDoesNotExist()
        // Opting out is stored, so the nudge stays hidden on later starts too.
        assertTrue(prefs.getBoolean("donate.optOut", false))
    }
}
