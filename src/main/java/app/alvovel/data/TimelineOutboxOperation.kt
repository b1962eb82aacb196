/*
 * Lists the two operations a timeline outbox entry can carry.
 */
package app.alvovel.data

enum class TimelineOutboxOperation {
    UPSERT,
    DELETE,
}
