package app.alvovel.ui

/** A mood: face emoji, its scale value, and plain English. */
internal data class MoodFace(val emoji: String, val value: Double, val word: String)
