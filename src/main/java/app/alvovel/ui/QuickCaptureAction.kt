/*
 * Names the eight kinds of quick capture action.
 */
package app.alvovel.ui

enum class QuickCaptureAction {
    WORKOUT,
    CHECK_IN,
    EVENING,
    REACTION,
    FUEL,
    CAFFEINE,
    WATER,
    CYCLE,
}
