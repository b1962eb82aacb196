/*
 * Counts entries other than -1L; for example, [5, -1, 7] gives 2.
 */
package app.alvovel.data

internal fun List<Long>.countInserted(): Int = count { it != -1L }
