package app.alvovel.ui

import androidx.compose.ui.test.junit4.AndroidComposeTestRule

/**
 * Marks onboarding as finished, as a returning user's prefs hold it, so the tests of the screens
 * behind the terms gate land on Today once the terms are accepted.
 */
internal fun AndroidComposeTestRule<*, MainActivity>.markOnboarded() {
    AlvovelPrefs.of(activity).edit().putBoolean(ONBOARDED_KEY, true).commit()
}

/**
 * Drops lifecycle's static view-model factory (it keeps the Application of the first test in this
 * JVM) and closes the database singleton, before the activity starts and after it has closed; give
 * it the outer order so a test's activity never runs on another test's database.
 */
class CleanStart : org.junit.rules.ExternalResource() {
    override fun before() {
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .run { isAccessible = true; set(null, null) }
        app.alvovel.data.WhoopDatabase.close()
    }

    override fun after() = app.alvovel.data.WhoopDatabase.close()
}
