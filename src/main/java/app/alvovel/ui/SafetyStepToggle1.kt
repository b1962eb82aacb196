/*
 * Checkbox callback that sends onChange a copy of the captured screening with
 * chestDiscomfortWithActivity set to the checked state.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

internal class SafetyStepToggle1(
    private val onChange: (TransformationDomain.SafetyScreening) -> Unit,
    private val screening: TransformationDomain.SafetyScreening,
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        onChange(screening.copy(chestDiscomfortWithActivity = checked))
    }
}
