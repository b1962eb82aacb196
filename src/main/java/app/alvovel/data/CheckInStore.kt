/*
 * Turns a completed morning check-in into timeline lifestyle events and writes them over that
 * local calendar day. Once the check-in is completed, checkInLifestyleEvents yields a CHECK_IN
 * event carrying clamped percentage scores and pain flags, plus a PAIN event when pain is
 * reported. mirrorCheckInToTimeline replaces each of those events within the day window and
 * deletes a stale pain event when none is produced. Pain regions can also be packed into an int
 * bit mask and unpacked again.
 */
package app.alvovel.data

import java.time.LocalDate
import java.time.ZoneId

/** Packs pain regions into a bit mask, one bit per region ordinal. */
fun encodePainRegions(regions: Set<PainRegion>): Int = regions.fold(0) { mask, r -> mask or (1 shl r.ordinal) }

/**
 * Inverse of encodePainRegions: mask 5 (bits 0 and 2) gives the regions with ordinals 0 and 2, and
 * bits beyond the enum are ignored.
 */
fun decodePainRegions(mask: Int): Set<PainRegion> =
    PainRegion.entries.filterTo(mutableSetOf()) { ((1 shl it.ordinal) and mask) != 0 }

internal fun checkInLifestyleEvents(day: String, checkIn: MorningCheckIn): List<LifestyleEvent> {
    // An unfinished check-in, meaning a null or non-positive completion time, produces no events
    // at all.
    val at = checkIn.completedAtEpochSec?.takeIf { it > 0L } ?: return emptyList()
    // Any named region counts as pain, even when the pain flag is false.
    val painOrInjury = checkIn.painOrInjury || checkIn.painRegions.isNotEmpty()
    val regions = checkIn.painRegions.sortedBy { it.ordinal }.joinToString(",") { it.wireName }
    val metadata = mutableMapOf<String, String>()
    // Non-finite scores are dropped and the others are clamped, so 130.0 is stored as "100.0".
    checkIn.energyPct?.takeIf { it.isFinite() }?.let { metadata["energyPct"] = it.coerceIn(0.0, 100.0).toString() }
    checkIn.stressPct?.takeIf { it.isFinite() }?.let { metadata["stressPct"] = it.coerceIn(0.0, 100.0).toString() }
    checkIn.sorenessPct?.takeIf { it.isFinite() }?.let { metadata["sorenessPct"] = it.coerceIn(0.0, 100.0).toString() }
    checkIn.sleepFeelPct?.takeIf { it.isFinite() }?.let { metadata["sleepFeelPct"] = it.coerceIn(0.0, 100.0).toString() }
    checkIn.drivePct?.takeIf { it.isFinite() }?.let { metadata["drivePct"] = it.coerceIn(0.0, 100.0).toString() }
    metadata["painReported"] = painOrInjury.toString()
    if (regions.isNotEmpty()) metadata["painRegions"] = regions
    metadata["sickSigns"] = checkIn.sickSigns.toString()
    return buildList {
        add(
            LifestyleEvent(
                id = "check-in-$day",
                type = LifestyleEventType.CHECK_IN,
                occurredAtEpochSec = at,
                label = "Daily check-in",
                source = "alvovel-checkin",
                sourceRecordId = "check-in:$day",
                evidenceKind = "reported",
                attributes = metadata,
            ),
        )
        if (painOrInjury) {
            add(
                LifestyleEvent(
                    id = "check-in-pain-$day",
                    type = LifestyleEventType.PAIN,
                    occurredAtEpochSec = at,
                    label = "Pain or injury context",
                    amount = checkIn.sorenessPct?.takeIf { it.isFinite() }?.coerceIn(0.0, 100.0),
                    unit = "severity_pct",
                    source = "alvovel-checkin",
                    sourceRecordId = "check-in-pain:$day",
                    evidenceKind = "reported",
                    attributes = buildMap {
                        put("diagnosticClaim", "none")
                        if (regions.isNotEmpty()) put("regions", regions)
                    },
                ),
            )
        }
    }
}

internal suspend fun mirrorCheckInToTimeline(repo: WhoopRepository, day: String, checkIn: MorningCheckIn) {
    // A day string that cannot be parsed ends the call without writing anything.
    val date = runCatching { LocalDate.parse(day) }.getOrNull() ?: return
    val zone = ZoneId.systemDefault()
    val start = date.atStartOfDay(zone).toEpochSecond()
    // The end is inclusive, falling one second before the next local midnight, so a DST day spans
    // 23 or 25 hours.
    val end = date.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1
    val store = LifestyleEventStore(repo)
    checkInLifestyleEvents(day, checkIn).forEach { store.replace(it, start, end) }
    // The events are rebuilt here, and if no pain event results, any earlier pain record for this
    // day is removed so that retracted pain does not linger.
    if (checkInLifestyleEvents(day, checkIn).none { it.type == LifestyleEventType.PAIN }) {
        store.deleteBySourceRecordId("check-in-pain:$day", start, end)
    }
}
