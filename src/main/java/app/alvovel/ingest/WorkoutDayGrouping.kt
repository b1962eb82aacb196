/*
 * Groups workout rows by the date that importDayOf gives their start time in the given zone, so
 * the standard Grouping operations can count or fold rows per day.
 */
package app.alvovel.ingest

import app.alvovel.data.WorkoutRow
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.collections.Grouping

internal class WorkoutDayGrouping(
    private val source: Iterable<WorkoutRow>,
    private val zone: ZoneId,
) : Grouping<WorkoutRow, LocalDate> {

    override fun sourceIterator(): Iterator<WorkoutRow> = source.iterator()

    /**
     * The start time is read as whole epoch seconds before it is passed on.
     */
    override fun keyOf(element: WorkoutRow): LocalDate =
        importDayOf(
            zone = zone,
            timestamp = Instant.ofEpochSecond(element.startTs),
        )
}
