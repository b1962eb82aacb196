/*
 * Adds the selected millilitres to today's water total by reading the stored value, writing back
 * the sum, then notifying the view model and calling onDone.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.MetricSeriesRow
import java.time.LocalDate

internal suspend fun quickWaterCaptureSave(vm: AppViewModel, onDone: () -> Unit, selectedMl: MutableState<Int>) {
    val today = LocalDate.now().toString()
    // With no row for today the total starts at 0.0; otherwise, for example, 500 stored plus 250
    // selected writes 750.
    val cur = vm.repo.metricSeries("nutrition-csv", "water_ml", today, today).firstOrNull()?.value ?: 0.0
    vm.repo.upsertMetricSeries(listOf(MetricSeriesRow("nutrition-csv", today, "water_ml", cur + selectedMl.value)))
    vm.notifyContextChanged(); onDone()
}
