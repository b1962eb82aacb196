/*
 * Fetches strength sets by the row's device id and start time; any thrown failure yields an empty
 * list.
 */
package app.alvovel.ui

import app.alvovel.data.StrengthSetRecord
import app.alvovel.data.WorkoutRow

private suspend fun loadStrengthSets(
  model: AppViewModel,
  row: WorkoutRow,
): List<StrengthSetRecord> =
  runCatching { model.repo.strengthSets(row.deviceId, row.startTs) }.getOrElse { emptyList() }
