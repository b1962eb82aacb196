package app.alvovel.analytics

/** How settled a day score's baseline is. */
enum class ScoreConfidence { CALIBRATING, PROVISIONAL, TRUSTED }
