package app.alvovel.ingest

object HealthConnectImporter_selectWorkoutSessions_2_selectedPackage_1_2 : (String) -> Comparable<*> {
    /**
     * Sort key that gives 1 to candidates with hasDetailedStages and 0 to candidates without them.
     */
    override fun invoke(it: String) = HealthConnectImporter.stepOriginPriority(it)
}
