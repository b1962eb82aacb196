/*
 * Renders an audit issue as one line: its code, a colon, then its detail.
 */
package app.alvovel.ui

import app.alvovel.analytics.CoachDecisionAudit

private object PlanIssueFormatter : (CoachDecisionAudit.Issue) -> CharSequence {
  override fun invoke(issue: CoachDecisionAudit.Issue): CharSequence = "${issue.code}: ${issue.detail}"
}
