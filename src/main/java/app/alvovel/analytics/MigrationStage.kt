/*
 * Enumerates four migration stages; declaration order sets each constant's ordinal and default
 * comparison.
 */
package app.alvovel.analytics

enum class MigrationStage {
    SHADOW,
    HUMAN_REVIEW,
    READY_FOR_STAGED_RELEASE,
    ROLLBACK,
}
