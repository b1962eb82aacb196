package app.alvovel.ui

internal fun shouldRecordBodySourceSync(
    primarySourceId: String?,
    refreshedSourceIds: Set<String>,
    failedConnectedSourceIds: Set<String>,
): Boolean {
    // Nothing refreshed means nothing to record, even with no primary set.
    if (refreshedSourceIds.isEmpty()) return false
    // Without a primary, any successful refresh is enough.
    val primary = primarySourceId ?: return true
    if (primary in failedConnectedSourceIds) return false
    // With a primary source set, only its own successful refresh counts.
    return primary in refreshedSourceIds
}
