/*
 * Holds only a constant version string for the analytics package.
 */
package app.alvovel.analytics

object StrandAnalytics { const val VERSION = "0.1.0" }
