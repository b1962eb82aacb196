package app.alvovel.ui

import app.alvovel.analytics.CoachRecommendationFeedback
import app.alvovel.analytics.CoachValidation
import app.alvovel.analytics.PersonalCalibrationReport
import app.alvovel.analytics.ProspectiveValidationEngine
import app.alvovel.analytics.ShadowModelComparison
import app.alvovel.analytics.ShadowRolloutSummary
import app.alvovel.analytics.WorkoutOutcomeValidation
import app.alvovel.cloud.AlvovelCloudParity
import app.alvovel.data.SourceTruthSnapshot

/**
 * What the owner diagnostics screen shows, read once per refresh. Day and state fields are display
 * text; a null "today" value shows as "--".
 */
data class AlvovelDiagnosticSnapshot(
    val today: String,
    val primarySourceId: String,
    val effectiveMaxHr: String,
    val todaySleepSource: String,
    val todayTempSource: String,
    val todaySpo2Source: String,
    val todayEffortSource: String,
    val todayExplanation: String,
    // Final body model
    val bodyRows: Int,
    val bodyLatestDay: String,
    val todayBodyRecovery: String?,
    val todayBodyEffort: String?,
    val todayBodySleep: String?,
    val todayBodyTemp: String?,
    val todayBodySpo2: String?,
    val todayLocalWorkoutEffort: String?,
    val localTodayWorkouts: Int,
    // Google Health
    val googleBrokerLinked: Boolean,
    val googleTokenState: String,
    val googleScopeState: String,
    val googleStatusMessage: String,
    val googleLastSync: String,
    val googleRows: Int,
    val googleLatestDay: String,
    val googleSleepSessions: Int,
    val googleLatestSleepDay: String,
    val googleLatestTempDay: String,
    val googleLatestSpo2Day: String,
    val googleSleepReason: String,
    val googleTempReason: String,
    val googleSpo2Reason: String,
    val googleTodayHrEvidence: String,
    val googleTodayWorkouts: Int,
    val todayGoogleEffort: String?,
    val todayGoogleSleep: String?,
    val todayGoogleTemp: String?,
    val todayGoogleSpo2: String?,
    // Health Connect
    val healthConnectRows: Int,
    val healthConnectLatestDay: String,
    val healthConnectSleepSessions: Int,
    val healthConnectLatestSleepDay: String,
    val healthConnectLatestTempDay: String,
    val healthConnectLatestSpo2Day: String,
    val healthConnectTodayHrEvidence: String,
    val healthConnectTodayEffortEvidence: String,
    val healthConnectPreviousHrEvidence: String,
    val healthConnectDayComparison: String,
    val healthConnectHrOrigins: List<String>,
    val healthConnectTodayWorkouts: Int,
    val todayHealthConnectEffort: String?,
    val todayHealthConnectSleep: String?,
    val todayHealthConnectTemp: String?,
    val todayHealthConnectSpo2: String?,
    // Samsung Health
    val samsungConnectionState: String,
    val samsungRows: Int,
    val samsungLatestDay: String,
    val samsungSleepSessions: Int,
    val samsungLatestSleepDay: String,
    val samsungWorkouts: Int,
    val samsungLatestWorkoutDay: String,
    val samsungTodayHrSamples: Int,
    val samsungTodayHrEvidence: String,
    val samsungTodayWorkouts: Int,
    val todaySamsungEffort: String?,
    val todaySamsungSleep: String?,
    val todaySamsungTemp: String?,
    val todaySamsungSpo2: String?,
    // Models and validation
    val sourceTruth: SourceTruthSnapshot,
    val cloudParity: AlvovelCloudParity?,
    val coachValidation: CoachValidation.LedgerState,
    val coachFeedback: List<CoachRecommendationFeedback>,
    val prospectiveValidation: ProspectiveValidationEngine.Summary,
    val workoutValidation: WorkoutOutcomeValidation.Summary,
    val personalCalibration: PersonalCalibrationReport,
    val shadowRollout: ShadowRolloutSummary,
    val shadowReviewRows: List<ShadowModelComparison>,
    val shadowReviewReport: String,
)
