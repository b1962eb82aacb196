package app.alvovel.analytics

/**
 * Predictions, outcomes, corrections and field tests of the personal validation ledger, held
 * together as one snapshot.
 */
data class PersonalValidationLedgerSnapshot(
    val predictions: List<PersonalPrediction>,
    val outcomes: List<PersonalPredictionOutcome>,
    val corrections: List<PersonalCorrection>,
    val fieldTests: List<FieldTestResult>,
)
