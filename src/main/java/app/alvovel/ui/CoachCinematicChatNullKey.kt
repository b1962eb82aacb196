/*
 * A key function that ignores its argument and always returns null.
 */
package app.alvovel.ui

internal val CoachCinematicChatNullKey = { _: Any? -> null }
