/*
 * Lists four authority levels that a piece of coaching evidence can carry.
 */
package app.alvovel.analytics

enum class CoachEvidenceAuthority {
    WITHHELD,
    MEASURED,
    PERSONAL_OBSERVATION,
    PERSONAL_EXPERIMENT,
}
