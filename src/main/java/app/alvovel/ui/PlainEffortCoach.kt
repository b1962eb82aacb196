/*
 * Bundles four strings: title, why, what to do now, what to avoid.
 */
package app.alvovel.ui

private data class PlainEffortCoach(
    val title: String,
    val why: String,
    val doNow: String,
    val avoid: String,
)
