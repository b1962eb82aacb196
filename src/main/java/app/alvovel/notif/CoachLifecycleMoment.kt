/*
 * Lists the five coach notification moments that CoachLifecyclePolicy picks, words and gates.
 */
package app.alvovel.notif

enum class CoachLifecycleMoment { MORNING, OPPORTUNITY, WARMUP, RESPONSE, EVENING }
