/*
 * Checks one plan and the command shown for it against a fixed set of independent rules and
 * collects every rule it breaks as an issue. Issues appear in the order the checks run. A report
 * passes when none of its issues is an ERROR, so warnings are listed but never fail it. replay
 * runs the same checks over named cases, keeps all their issues in one flat list and names the
 * cases that failed.
 */
package app.alvovel.analytics

object CoachDecisionAudit {

    enum class Severity { ERROR, WARNING }

    data class Issue(
        val code: String,
        val severity: Severity,
        val detail: String
    )

    data class Report(
        val issues: List<Issue>
    ) {
        /**
         * True when the report has no issues or only warnings, so EMPTY passes.
         */
        val passed: Boolean get() = issues.none { it.severity == Severity.ERROR }
        val errorCount: Int get() = issues.count { it.severity == Severity.ERROR }
        val warningCount: Int get() = issues.count { it.severity == Severity.WARNING }

        companion object {
            val EMPTY = Report(emptyList())
        }
    }

    data class ReplayCase(
        val name: String,
        val plan: AlvovelPlan,
        val command: CoachCommand
    )

    data class ReplayReport(
        val cases: Int,
        val failedCases: List<String>,
        val issues: List<Issue>
    )

    /**
     * Audits the final user-facing decision together with the command shown for it.
     * The command must not reopen a closed gate or disagree with Daily Truth.
     */
    fun evaluate(plan: AlvovelPlan, command: CoachCommand): Report {
        val issues = mutableListOf<Issue>()
        if (plan.truth.call != plan.coaching.call) {
            issues += Issue(
                "call_disagreement",
                Severity.ERROR,
                "Daily Truth and Advanced Coach disagree."
            )
        }
        /**
         * Fires only when the gate is closed and the last value of hardMinutes is above zero.
         */
        if (!plan.intensityAllowed && plan.hardMinutes.last > 0) {
            issues += Issue(
                "closed_gate_hard_minutes",
                Severity.ERROR,
                "A closed gate contains hard minutes."
            )
        }
        if (plan.truth.call == DailyTruth.Call.CALIBRATING && plan.coaching.targetExertion != null) {
            issues += Issue(
                "calibrating_target",
                Severity.ERROR,
                "A calibrating plan contains a numeric target."
            )
        }
        /**
         * Duplicates are found by comparing the number of keys with the number of distinct keys;
         * for example, keys a, a, b give 3 against 2.
         */
        if (plan.evidence.map { it.key }.size != plan.evidence.map { it.key }.distinct().size) {
            issues += Issue(
                "duplicate_evidence",
                Severity.WARNING,
                "Evidence keys are duplicated."
            )
        }
        /**
         * Both checks ignore case, and any target containing "no hard" is exempt. "No hard
         * efforts" passes, while "Hard intervals" is flagged.
         */
        if (
            !plan.intensityAllowed &&
            command.target.contains("hard", true) &&
            !command.target.contains("no hard", true)
        ) {
            issues += Issue(
                "command_reopens_gate",
                Severity.ERROR,
                "The human command appears to reopen hard work."
            )
        }
        /**
         * Whitespace-only fields count as missing. Title, why and avoid are not required here.
         */
        if (
            command.doNow.isBlank() ||
            command.target.isBlank() ||
            command.limit.isBlank() ||
            command.recheck.isBlank()
        ) {
            issues += Issue(
                "incomplete_command",
                Severity.ERROR,
                "The command is missing an action, target, limit or recheck."
            )
        }
        /**
         * The fields are joined with spaces and lowercased, so jargon matching ignores case and "
         * au " can match at a boundary between fields.
         */
        val commandText = listOf(
            command.title,
            command.doNow,
            command.target,
            command.limit,
            command.why,
            command.avoid,
            command.recheck
        ).joinToString(" ").lowercase()
        /**
         * firstOrNull reports only the first matching term in list order, even if several appear.
         */
        val forbiddenJargon = listOf(
            "srpe",
            " au ",
            "flush only",
            "usable day",
            "personal inference",
            "automatic load"
        ).firstOrNull { commandText.contains(it) }
        if (forbiddenJargon != null) {
            issues += Issue(
                "internal_jargon",
                Severity.ERROR,
                "The command exposes internal shorthand: $forbiddenJargon"
            )
        }
        /**
         * A null, empty or whitespace-only adaptation counts as missing, but only when the goal
         * plan is configured.
         */
        if (plan.goalPlan.configured && plan.goalPlan.adaptation.isNullOrBlank()) {
            issues += Issue(
                "goal_without_adaptation",
                Severity.WARNING,
                "The goal plan has no adaptation explanation."
            )
        }
        return Report(issues)
    }

    fun replay(cases: List<ReplayCase>): ReplayReport {
        // Each name is paired with its report, and cases with the same name are kept as separate
        // entries.
        val results = cases.map { it.name to evaluate(it.plan, it.command) }
        val issues = results.flatMap { (_, report) -> report.issues }
        return ReplayReport(
            cases = cases.size,
            failedCases = results.filter { (_, report) -> !report.passed }.map { (name, _) -> name },
            issues = issues
        )
    }
}
