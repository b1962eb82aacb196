/*
 * Describes how one field test kind is run, measured and bounded.
 */
package app.alvovel.analytics

data class FieldTestProtocol(
    val kind: FieldTestKind,
    val title: String,
    val fixedProtocol: String,
    val outcomeUnit: String,
    val minimumComparableTests: Int,
    val safetyBoundary: String
)
