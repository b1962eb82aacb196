/*
 * Rebuilds the chat for one plan day from coach memory events. Question events become user
 * messages and answer events assistant messages, in event order. Other event types are dropped.
 */
package app.alvovel.ui

import app.alvovel.ai.ChatMsg
import app.alvovel.analytics.CoachMemoryEvent
import app.alvovel.analytics.CoachMemoryType

internal fun coachConversationForPlanDay(
    events: List<CoachMemoryEvent>,
    day: String?,
): List<ChatMsg> =
    if (day.isNullOrBlank()) {
        emptyList()
    } else {
        events
            .asSequence()
            .filter { it.day == day }
            .mapNotNull { event ->
                when (event.type) {
                    CoachMemoryType.QUESTION -> ChatMsg("user", event.detail)
                    CoachMemoryType.ANSWER -> ChatMsg("assistant", event.detail)
                    else -> null
                }
            }
            .toList()
    }
