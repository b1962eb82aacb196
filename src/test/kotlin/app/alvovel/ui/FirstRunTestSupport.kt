package app.alvovel.ui

import androidx.compose.ui.test.junit4.AndroidComposeTestRule

/**
 * Marks onboarding as finished, as a returning user's prefs hold it, so the tests of the screens
 * behind the terms gate land on Today once the terms are accepted.
 */
internal fun AndroidComposeTestRule<*, MainActivity>.markOnboarded() {
    AlvovelPrefs.of(activity).edit().putBoolean(ONBOARDED_KEY, true).commit()
}
