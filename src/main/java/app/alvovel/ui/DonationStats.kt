package app.alvovel.ui

/**
 * Fixed donation stats and the donate link.
 */
internal object DonationStats {

    /** Lifetime APK downloads. */
    const val DOWNLOADS: Int = 8_500

    /** Active donors. */
    const val DONORS: Int = 12

    /** Where "Donate" lands. */
    const val DONATE_URL: String = "https://project.example/support"
}
