/*
 * Judges a summary in stages: full surface coverage during the refresh, then one shared revision
 * with only REFRESHING phases, then a replacement revision that does not go backward.
 */
package app.alvovel.ui

internal data class PublicationSurfaceQaSummary(
    val runId: Int?,
    val observedDuringRefresh: Set<PublicationSurface>,
    val revisionsDuringRefresh: Set<Long>,
    val phasesDuringRefresh: Set<DailyModelPublication.Phase>,
    val replacementRevision: Long?,
) {
    val completeCoverage: Boolean
        get() = observedDuringRefresh == PublicationSurface.entries.toSet()

    val coherentRetention: Boolean
        get() = completeCoverage &&
            revisionsDuringRefresh.size == 1 &&
            phasesDuringRefresh.all { it == DailyModelPublication.Phase.REFRESHING }

    /**
     * `single()` runs only after `coherentRetention` has ensured exactly one revision. With
     * refresh revision 5, a replacement of 5 passes and 4 fails.
     */
    val passed: Boolean
        get() = coherentRetention &&
            replacementRevision != null &&
            replacementRevision >= revisionsDuringRefresh.single()
}
