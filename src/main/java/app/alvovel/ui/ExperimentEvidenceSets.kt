package app.alvovel.ui

import app.alvovel.data.ExperimentOutcome

/** Day sets collected as evidence for an experiment; the eligible-day sets are optional. */
data class ExperimentEvidenceSets(
    val confoundedDays: Set<String> = emptySet(),
    val protocolViolationDays: Set<String> = emptySet(),
    val corroboratedChangeDays: Set<String> = emptySet(),
    val timestampedChangeDays: Set<String> = emptySet(),
    val eligibleOutcomeDays: Set<String>? = null,
    val eligibleOutcomeDaysByOutcome: Map<ExperimentOutcome, Set<String>>? = null
)
