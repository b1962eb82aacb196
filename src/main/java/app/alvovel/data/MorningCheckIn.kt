package app.alvovel.data

/** A five-percentage morning check-in. Any percentage may be absent. */
data class MorningCheckIn(
    val energyPct: Double? = null,
    val stressPct: Double? = null,
    val sorenessPct: Double? = null,
    val sleepFeelPct: Double? = null,
    val drivePct: Double? = null,
    val painOrInjury: Boolean = false,
    val sickSigns: Boolean = false,
    val painRegions: Set<PainRegion> = emptySet(),
    val completedAtEpochSec: Long? = null,
)
