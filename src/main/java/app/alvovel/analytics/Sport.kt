package app.alvovel.analytics

/** An exercise type with its display name; isDistanceSport marks sports that track distance. */
data class Sport(val exerciseType: Int, val name: String, val isDistanceSport: Boolean)
