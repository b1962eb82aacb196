/*
 * Defines the fixed set of onboarding choices for where health data comes from. Each choice pairs
 * user-facing copy with a SourceConnection and an icon. The all list exposes the four presets in
 * display order. Titles and bodies are plain English text, so the connection value and the id are
 * what tell one path from another in code.
 */
package app.alvovel.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material.icons.filled.Watch
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * As a data class, its equality and hashing cover all seven fields, including the icon. Two
 * entries therefore match only if their text matches as well.
 */
data class AlvovelOnboardingSource(
    val id: String,
    val title: String,
    val subtitle: String,
    val connectionTitle: String,
    val connectionBody: String,
    val connection: SourceConnection,
    val icon: ImageVector,
) {
    companion object {
        val FITBIT = AlvovelOnboardingSource(
            id = "fitbit_google",
            title = "Fitbit / Pixel Watch",
            subtitle = "Use Google Health API first, Health Connect as backup.",
            connectionTitle = "Best path: Google Health",
            connectionBody = "One secure login gives Alvovel cloud sleep, vitals and activity. After onboarding, Wearables > Google Health guides automatic sync and live HR.",
            connection = SourceConnection.GOOGLE_HEALTH,
            icon = Icons.Filled.Watch,
        )
        val SAMSUNG = AlvovelOnboardingSource(
            id = "samsung_health",
            title = "Samsung Galaxy Watch",
            subtitle = "Use Samsung Health directly with its official on-device SDK.",
            connectionTitle = "Connect Samsung Health",
            connectionBody = "One native permission flow imports available sleep stages, heart rate, SpO2, skin temperature, steps and workouts.",
            connection = SourceConnection.SAMSUNG,
            icon = Icons.Filled.Watch,
        )
        val HEALTH_CONNECT = AlvovelOnboardingSource(
            id = "android_health_connect",
            title = "Other Health Connect source",
            subtitle = "Any compatible health app can share supported records through Health Connect.",
            connectionTitle = "Connect through Health Connect",
            connectionBody = "Alvovel imports attributed records only when the companion app writes them, and keeps each source baseline separate.",
            connection = SourceConnection.HEALTH_CONNECT,
            icon = Icons.Filled.Sync,
        )
        /**
         * This is the only preset whose connection is NONE.
         */
        val NO_TRACKER = AlvovelOnboardingSource(
            id = "manual_phone",
            title = "No tracker yet",
            subtitle = "Use phone, manual workouts, journal and future sources.",
            connectionTitle = "Start simple",
            connectionBody = "You can enter workouts, mood and context now, then connect a band any time in Settings.",
            connection = SourceConnection.NONE,
            icon = Icons.Filled.Person,
        )
        /**
         * This list must stay after the four presets. Companion properties initialize from top to
         * bottom, so if it were declared earlier it would capture nulls.
         */
        val all = listOf(FITBIT, SAMSUNG, HEALTH_CONNECT, NO_TRACKER)
    }
}
