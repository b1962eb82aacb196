/*
 * Lists the three tabs the transformation view can show.
 */
package app.alvovel.ui

enum class TransformationTab {
    TODAY,
    PROGRAM,
    PROGRESS,
}
