package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

/**
 * Sets unusualBreathlessnessAtRestOrLightActivity on a copy of the captured screening and hands it to onChange.
 */
internal class SafetyStepToggle4(
    private val onChange: (TransformationDomain.SafetyScreening) -> Unit,
    private val screening: TransformationDomain.SafetyScreening,
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        onChange(screening.copy(unusualBreathlessnessAtRestOrLightActivity = checked))
    }
}
