/*
 * Holds a directive with its input, per-surface projections, audit and optional accuracy receipt.
 */
package app.alvovel.analytics

data class GroundedCoachPackage(
    val input: GroundedCoachInput,
    val directive: CanonicalCoachDirective,
    val projections: List<GroundedPageProjection>,
    val audit: CoachArbitrationAudit,
    val usedFailClosedFallback: Boolean,
    val candidateIssues: List<String> = emptyList(),
    val accuracy: CoachAccuracyReceipt? = null,
) {
    /**
     * Returns the first projection for the surface; throws NoSuchElementException when projections
     * has no entry for it.
     */
    fun projection(surface: AlvovelIntelligence.Surface): GroundedPageProjection =
        projections.first { it.surface == surface }
}
