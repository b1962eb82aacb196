/*
 * Names the kinds of origin a body measurement can come from.
 */
package app.alvovel.data

enum class BodySourceTier { Computed, HealthHub, ProviderExport, PrimaryStrap }
