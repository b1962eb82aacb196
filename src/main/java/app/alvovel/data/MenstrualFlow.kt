/*
 * Menstrual flow levels, each paired with a lowercase wire name.
 */
package app.alvovel.data

enum class MenstrualFlow(val wireName: String) {
    NONE("none"),
    LIGHT("light"),
    MODERATE("moderate"),
    HEAVY("heavy"),
}
