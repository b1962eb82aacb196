/*
 * Marks whether a day's bundle has every score (SETTLED) or not.
 */
package app.alvovel.analytics

enum class DailyBundleState { PARTIAL, SETTLED }
