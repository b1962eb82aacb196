package app.alvovel.ui

/**
 * Scales a composite effort score can be shown on.
 */
enum class EffortScale {
    /** 0–100. */
    HUNDRED,
}
