/*
 * Orders map entries by ascending String key; entries with equal keys compare as zero.
 */
package app.alvovel.analytics

class AnalyzeRecentOnCpuSortedBy4<T> : Comparator<Map.Entry<String, *>> {
    override fun compare(left: Map.Entry<String, *>, right: Map.Entry<String, *>) =
        compareValues(left.key, right.key)
}
