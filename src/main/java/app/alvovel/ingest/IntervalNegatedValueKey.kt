package app.alvovel.ingest

// Negated so that larger values sort first.
internal object IntervalNegatedValueKey : (HealthConnectImporter.IntervalValue) -> Comparable<*> {
    /**
     * For example, values 3 and 7 become -3 and -7, putting 7 first.
     */
    override fun invoke(it: HealthConnectImporter.IntervalValue) = -it.value
}
