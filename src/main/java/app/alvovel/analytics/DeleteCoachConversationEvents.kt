package app.alvovel.analytics

import app.alvovel.data.WhoopRepository

/**
 * Removes only question and answer events, keeping all other coach-memory events on this device.
 */
internal fun deleteCoachConversationEvents(repository: WhoopRepository): suspend () -> Unit =
    {
        // The prefixes are LIKE patterns matching the question and answer event keys.
        repository.deleteConversationEvents(
            deviceId = "alvovel-coach-memory",
            questionPrefix = "coach:question:%",
            answerPrefix = "coach:answer:%",
        )
    }
