package app.alvovel.analytics

/** One stage segment spanning start to end. */
data class StageSegment(var start: Long, var end: Long, var stage: String)
