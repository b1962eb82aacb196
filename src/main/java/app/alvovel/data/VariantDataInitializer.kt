package app.alvovel.data

object VariantDataInitializer {
    /**
     * Suspends until the repository call completes; this adds no data and only removes.
     */
    suspend fun prepare(repository: WhoopRepository) {
        // Drop the legacy synthetic demo source from the repository.
        repository.removeLegacySyntheticDemoSource()
    }
}
