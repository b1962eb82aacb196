/*
 * Five evidence statuses, declared from a single observation through experiment confirmation to
 * retirement.
 */
package app.alvovel.analytics

enum class PersonalEvidenceStatus { OBSERVED_ONCE, EMERGING, SUPPORTED, CONFIRMED_EXPERIMENT, RETIRED }
