/*
 * Names each Today module and pairs it with a lowercase storage string.
 */
package app.alvovel.ui

internal enum class TodayModuleId(val storageId: String) {
    MOVEMENT("movement"),
    SLEEP("sleep"),
    VITALS("vitals"),
    RECOVERY("recovery"),
    EXERTION("exertion"),
    CAPACITY("capacity"),
    RECENT_WORKOUT("recent_workout"),
    SEVEN_DAY("seven_day"),
}
