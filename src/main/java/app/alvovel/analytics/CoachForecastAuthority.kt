/*
 * Lists three forecast authority levels; declaration order fixes their ordinals and comparison
 * order.
 */
package app.alvovel.analytics

enum class CoachForecastAuthority { WITHHELD, FORMING, CALIBRATED_PERSONAL }
