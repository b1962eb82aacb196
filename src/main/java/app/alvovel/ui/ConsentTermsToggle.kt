/*
 * Writes a checkbox state into consentAccepted on a copied draft and passes that draft to
 * onChange.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

private class ConsentTermsToggle(
    private val onChange: (TransformationDomain.OnboardingDraft) -> Unit,
    private val draft: TransformationDomain.OnboardingDraft
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) = onChange(draft.copy(consentAccepted = checked))
}
