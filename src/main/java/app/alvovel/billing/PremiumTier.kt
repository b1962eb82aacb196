/*
 * Only FREE counts as non-premium. FOUNDER needs no entitlement.
 */
package app.alvovel.billing

enum class PremiumTier { FREE, SUBSCRIBER, FOUNDER }
