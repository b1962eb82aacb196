/*
 * Lists the supported wearable sources, each with a source id, title, route name, short fallback
 * mark, tint and the Android package names tied to it. Each Color literal starts with 0xFF, so
 * every tint is fully opaque.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

enum class SupportedWearable(
    val sourceId: String,
    val title: String,
    val route: String,
    val fallbackMark: String,
    val tint: Color,
    val appPackages: List<String>,
) {
    /**
     * The only entry that lists two app packages.
     */
    GOOGLE(
        "google-health-fitbit",
        "Fitbit / Pixel Watch",
        "Google Health API",
        "G",
        Color(0xFF6ED7C8),
        listOf(
            "com.fitbit.FitbitMobile",
            "com.google.android.apps.wear.companion",
        ),
    ),
    SAMSUNG(
        "samsung-health",
        "Samsung Galaxy Watch",
        "Samsung Health",
        "S",
        Color(0xFF7EA7FF),
        listOf("com.sec.android.app.shealth"),
    ),
    HEALTH_CONNECT(
        "health-connect",
        "Other Android source",
        "Health Connect",
        "HC",
        Color(0xFFFFB95C),
        listOf("com.google.android.apps.healthdata"),
    ),
}
