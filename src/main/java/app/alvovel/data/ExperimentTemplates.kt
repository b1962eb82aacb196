/*
 * Holds the fixed catalogue of experiment templates, one per listed domain, and looks templates up
 * by domain. Callers read a template's change and usual instructions and its default outcome.
 * available and unavailableReason mark templates that cannot run yet.
 */
package app.alvovel.data

object ExperimentTemplates {
    /**
     * Only the training template is marked unavailable. The others use the default available value
     * of true.
     */
    val all = listOf(
        ExperimentTemplate(ExperimentDomain.BEDTIME, "Protect bedtime", "Begin your sleep routine 30 minutes earlier.", "Keep your usual bedtime routine.", "Tests whether a realistic timing change improves measured sleep, rather than assuming earlier is always better.", ExperimentOutcome.SLEEP_DURATION),
        ExperimentTemplate(ExperimentDomain.CAFFEINE, "Earlier caffeine cutoff", "Avoid caffeine within 8 hours of planned sleep.", "Follow your usual caffeine timing.", "Caffeine response varies. This tests your own next-morning sleep response without recommending more caffeine.", ExperimentOutcome.SLEEP_DURATION),
        ExperimentTemplate(ExperimentDomain.HYDRATION, "Consistent hydration", "Spread your usual fluid intake across the day; avoid forced or excessive drinking.", "Follow your usual hydration pattern.", "Tests consistency, not a universal water target. Medical fluid restrictions always take priority.", ExperimentOutcome.RECOVERY),
        ExperimentTemplate(ExperimentDomain.NUTRITION, "Earlier final meal", "Finish your final substantial meal at least 3 hours before planned sleep.", "Follow your usual meal timing.", "Tests timing only. Alvovel does not infer food quality or energy adequacy from an incomplete food log.", ExperimentOutcome.RECOVERY),
        ExperimentTemplate(ExperimentDomain.TRAINING, "Earlier hard training", "Finish vigorous training at least 3 hours before planned sleep.", "Train at your usual time and intensity; do not add a hard session for the experiment.", "Tests timing when a planned session already exists. It never asks you to increase load or ignore pain.", ExperimentOutcome.RECOVERY, false, "Available after Alvovel records comparable vigorous sessions with reliable start times."),
    )
    /**
     * Returns the first template with a matching domain. It throws NoSuchElementException when no
     * template has that domain.
     */
    fun forDomain(domain: ExperimentDomain) = all.first { it.domain == domain }
}
