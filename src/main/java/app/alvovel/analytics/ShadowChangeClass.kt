/*
 * Seven labels, and declaration order fixes each one's ordinal.
 */
package app.alvovel.analytics

enum class ShadowChangeClass {
    SCORE,
    DIRECTIVE,
    DOSE,
    CONFIDENCE,
    MISSINGNESS,
    EXPLANATION,
    SAFETY
}
