package app.alvovel.ui

/** The health platform a source's readings arrive through. */
enum class SourceConnection {
    /**
     * NONE marks a source without a connected platform.
     */
    GOOGLE_HEALTH,
    HEALTH_CONNECT,
    SAMSUNG,
    NONE,
}
