/*
 * Holds fixed, user-facing text for the app: a version constant, four product expectations, each
 * pairing an outlined Material icon with a title and body, and release notes grouped by version.
 * Nothing is computed here; the lists are plain literals created when the object is first
 * accessed, and callers only read them.
 */
package app.alvovel.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HourglassEmpty
import androidx.compose.material.icons.outlined.Science
import androidx.compose.material.icons.outlined.Shield
import androidx.compose.material.icons.outlined.VerifiedUser
import androidx.compose.ui.graphics.vector.ImageVector

/** Release notes and product expectations shown in the app. */
object AppChangelog {
    /**
     * Same string as the version of the single entry in releases, but the two are separate
     * literals, so editing one leaves the other unchanged.
     */
    const val CURRENT_VERSION = "4.0.0-beta.88"

    /**
     * The icon is a Compose vector, so the text and picture travel together as one display unit.
     */
    data class Expectation(
        val icon: ImageVector,
        val title: String,
        val body: String,
    )

    /**
     * Entries appear in list order; adding one means adding another Expectation here.
     */
    val expectations = listOf(
        Expectation(
            Icons.Outlined.Science,
            "One connected body model",
            "Recovery, Exertion, Sleep, Capacity, Signals and coaching use the same settled daily data instead of making separate guesses.",
        ),
        Expectation(
            Icons.Outlined.VerifiedUser,
            "Your baseline comes first",
            "Alvovel learns each connected source separately and compares measurements with your own history before calling a change meaningful.",
        ),
        Expectation(
            Icons.Outlined.HourglassEmpty,
            "Confidence grows with use",
            "Scores appear only when their required inputs are ready. Recommendations become more personal as Alvovel observes consistent nights, workouts and outcomes.",
        ),
        Expectation(
            Icons.Outlined.Shield,
            "Evidence, not diagnosis",
            "Alvovel explains the signals behind its guidance and communicates uncertainty. It supports training decisions but does not diagnose illness or injury.",
        ),
    )

    /**
     * Holds one release; date is free text, not a parsed date.
     */
    val releases = listOf(
        Release(
            version = "4.0.0-beta.88",
            title = "Balanced sleep scoring",
            date = "July 2026",
            items = listOf(
                "Sleep V4 scores sleep efficiency once instead of counting the same derived awake share twice.",
                "A weak sleep domain still lowers the night, but one exact wearable-derived zero can no longer erase every other measured component.",
                "The Sleep receipt now presents Duration, Continuity, Timing and cautious Stage context from the same versioned score used across Alvovel.",
            ),
        ),
    )

    /**
     * Each string in items is one release note.
     */
    data class Release(
        val version: String,
        val title: String,
        val date: String,
        val items: List<String>,
    )
}
