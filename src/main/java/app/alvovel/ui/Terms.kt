/*
 * Keeps the app terms in one singleton: a version string and an ordered list of heading and body
 * pairs.
 */
package app.alvovel.ui

/**
 * Because the version is a const val, Kotlin inlines its string into callers, so code compiled
 * against an older value keeps the old text until it is rebuilt.
 */
object Terms {
    /** Current version of the terms. */
    const val CURRENT_VERSION = "1.3"

    /**
     * Each Pair holds a heading as first and its paragraph as second; listOf keeps the six entries
     * in the order written here.
     */
    val points: List<Pair<String, String>> = listOf(
        "Independent source-neutral app" to
            "Alvovel builds a personal body model from Health Connect, official provider APIs, imports, manual logs, field tests, and context you authorize.",
        "Use only your own authorized data" to
            "Only connect accounts, devices, exports, and health data you own or have permission to use. Provider names and trademarks belong to their respective owners.",
        "Account continuity is deliberately compact" to
            "A verified Alvovel account can retain profile fields, settled daily summaries, compact workout summaries and structured Coach memory. Raw heart-rate streams, GPS routes, private workout notes and photos stay on the original phone unless you export a manual backup.",
        "Experimental features carry risk" to
            "Some adapters and models may be incomplete or private-research only. Follow the terms for each provider or device you connect.",
        "Not a medical device, not medical advice" to
            "Every metric is an estimate and can be wrong. Do not use Alvovel to diagnose, treat, monitor, or make decisions about a health condition.",
        "No warranty; liability limited" to
            "Alvovel is free and provided \"as is\", with no warranty. Liability is limited to the maximum extent the law that applies to you allows — and nothing here removes protections your local law won't let us remove.",
    )
}
