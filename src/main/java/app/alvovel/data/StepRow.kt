/*
 * Pairs a timestamp with a step counter value, without StepSample's deviceId and synced fields.
 */
package app.alvovel.data

data class StepRow(val ts: Long, val counter: Int)
