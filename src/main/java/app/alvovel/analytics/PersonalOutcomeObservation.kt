package app.alvovel.analytics

/** One observed outcome value for a day, source and epoch. */
data class PersonalOutcomeObservation(
    val day: String,
    val sourceId: String,
    val epochId: String,
    val outcomeKey: String,
    val value: Double,
)
