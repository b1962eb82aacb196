/*
 * Sort key for a step origin total: its step count.
 */
package app.alvovel.ingest

internal object StepOriginStepsKey : (HealthConnectImporter.StepOriginTotal) -> Comparable<*> {
    override fun invoke(it: HealthConnectImporter.StepOriginTotal) = it.steps
}
