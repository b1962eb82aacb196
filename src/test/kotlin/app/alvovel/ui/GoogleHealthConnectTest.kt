/*
 * Checks that an OAuth redirect handed to MainActivity as a new intent is picked up when the
 * Connect Google Health screen resumes. start resets the view-model factory, installs the test key
 * store, builds the activity through a controller and walks from the terms gate via Hub and
 * Devices & Data to that screen. The test then replays pause, new intent and resume, and asserts
 * the toast, the on-screen error and that the stored callback is used up. stop removes the
 * content, runs the activity down its lifecycle and uninstalls the key store, in that order. An
 * empty compose rule is used because the controller, not the rule, owns the activity.
 */
package app.alvovel.ui

import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import app.alvovel.ingest.ProviderId
import app.alvovel.ingest.ProviderOAuthCallbackStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

// MainActivity runs under an ActivityController here: once it has started another activity,
// ActivityScenario's close waits on Robolectric's paused clock for ever.
@RunWith(RobolectricTestRunner::class)
class GoogleHealthConnectTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Assigned in start before any test body runs; used again in stop.
     */
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Reads through the controller each time, so it always returns the controller's current
     * instance.
     */
    private val activity: MainActivity get() = controller.get()

    // AndroidViewModelFactory keeps one static instance holding the Application of the first test in
    // this JVM that made a view model; dropped so this test's view model gets this test's Application.
    @Before
    fun start() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
        // Installed before the activity is built and uninstalled in stop only after the activity
        // is destroyed, so the activity's whole lifetime sees it.
        TestAndroidKeyStore.install()
        // setup takes the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Accept & Continue")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("I have read and accept", substring = true).performClick()
        // As in acceptTermsAsReturningUser, the flag is written between ticking the checkbox and
        // accepting, so the app lands on Today.
        AlvovelPrefs.of(activity).edit().putBoolean(ONBOARDED_KEY, true).commit()
        compose.onNodeWithText("Accept & Continue").performClick()
        compose.onNodeWithContentDescription("Hub").performClick()
        compose.onNodeWithText("Devices & Data").performClick()
        compose.onNodeWithText("Connect Google Health").performScrollTo().performClick()
        // Devices & Data has left once only the new screen's button carries the label.
        compose.waitUntil(10_000) {
            // The label is counted as well as waited for, because while the old list is still
            // composed two nodes carry it.
            compose.onAllNodes(hasText("OAuth client ID")).fetchSemanticsNodes().isNotEmpty() &&
                compose.onAllNodes(hasText("Connect Google Health")).fetchSemanticsNodes().size == 1
        }
    }

    @After
    fun stop() {
        // Destroying through the controller leaves the window attached; removing the content first
        // disposes the composition, so no recomposer of this activity keeps later tests from idling.
        activity.findViewById<ViewGroup>(android.R.id.content)?.removeAllViews()
        // The lifecycle runs pause, then stop, then destroy, the only order the controller
        // permits.
        controller.pause().stop().destroy()
        TestAndroidKeyStore.uninstall()
    }

    @Test
    fun anAuthorizationReturnedToMainActivityIsTakenWhenConnectDeviceResumes() {
        // The browser hands Google's answer back: the activity is paused, takes the new intent, resumes.
        controller.pause()
        // The state in the query matches no login started on this device, which the error asserted
        // below relies on.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("app.alvovel:/oauth/google-health?code=4%2F0Acode&state=unknown")))
        controller.resume()
        // The toast proves the intent reached the activity, even before the screen has acted on
        // it.
        assertEquals("Google health fitbit authorization received.", ShadowToast.getTextOfLatestToast())
        // No login was started on this device, so its code is not traded for tokens; the answer is used up.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText("No authorization was started on this device. Connect again.")).fetchSemanticsNodes().isNotEmpty()
        }
        // The callback store holds nothing for this provider afterwards, so the same answer cannot
        // be taken twice.
        assertNull(ProviderOAuthCallbackStore.read(activity, ProviderId.GOOGLE_HEALTH_FITBIT))
    }
}
