/*
 * One memory: a kind-tagged key and value, with its day, provenance and optional expiry.
 */
package app.alvovel.analytics

data class PersonalMemoryRecord(
    val id: String,
    val kind: PersonalMemoryKind,
    val recordedDay: String,
    val sourceId: String?,
    val epochId: String?,
    val key: String,
    val value: String,
    val provenance: String,
    val expiresDay: String? = null,
)
