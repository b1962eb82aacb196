/*
 * Joins many upstream flows into one stream of merged daily body metrics. Any emission from any
 * source re-runs WhoopRepository.mergeBodyDailySources over the latest values of all sources.
 */
package app.alvovel.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

// Flow layout: 10 daily-metric lists, then the health lists, then two more daily-metric lists and the policy last.
class BodyDaysCombinedFlow(private val array: Array<out Flow<Any?>>) : Flow<List<DailyMetric>> {
    /**
     * Positions are fixed: lists 0 and 1 are passed as their own arguments. Lists 2 to 9 are
     * flattened and kept only where baseSource(deviceId) is in activeAndroidV1DirectProviders. The
     * array order must match the layout comment above, or the casts go wrong.
     */
    override suspend fun collect(collectorArg: FlowCollector<List<DailyMetric>>) { combine(*array) { arr -> val sources = arr.take(10).map { it as List<DailyMetric> }; val healthRows = arr.drop(10).dropLast(3).flatMap { it as List<AppleDaily> }; val thirdLastDaily = arr[arr.lastIndex - 2] as List<DailyMetric>; val secondLastDaily = arr[arr.lastIndex - 1] as List<DailyMetric>; val bodyPolicy = arr.last() as BodySourcePolicy; WhoopRepository.Companion.mergeBodyDailySources(sources[0], sources[1], sources.drop(2).flatten().filter { BodySourceCatalog.activeAndroidV1DirectProviders.contains(BodySourceIds.baseSource(it.deviceId)) }, thirdLastDaily, healthRows, secondLastDaily, bodyPolicy) }.collect(collectorArg) }
}
