/*
 * Names the features that any non-FREE tier unlocks through PremiumAccess.includes.
 */
package app.alvovel.billing

enum class PremiumFeature {
    ALVOVEL_INTELLIGENCE,
    PERSONAL_LAB,
    ADVANCED_PERFORMANCE,
    DEEP_LONGEVITY,
    MULTI_SOURCE_MODEL,
    CLOUD_CONTINUITY,
}
