/*
 * Renders one chat list entry in a lazy list by drawing the item at index i as a coach message.
 */
package app.alvovel.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import app.alvovel.ai.ChatMsg

internal class CoachCinematicChatItemContent(
    private val items: List<Any?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Every item must be a ChatMsg, or this cast throws.
        val msg = items[i] as ChatMsg
        CoachCinematicMessage(msg)
    }
}
