package app.alvovel.ai

/** One coach-chat message; role is "user" or "assistant". */
data class ChatMsg(val role: String, val text: String)
