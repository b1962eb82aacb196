/*
 * Lists seven quick capture screen states: a menu plus six entry modes, with no workout or fuel
 * mode.
 */
package app.alvovel.ui

internal enum class QuickCaptureMode {
    Menu,
    CheckIn,
    Reaction,
    Water,
    Caffeine,
    Evening,
    Cycle,
}
