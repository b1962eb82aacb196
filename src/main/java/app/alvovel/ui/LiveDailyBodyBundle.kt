/*
 * Holds one day's computed body state as one immutable value: the core bundle, capacity, body
 * watch, plan, evidence, grounded coach, shadow comparison, quick context and strength demand. It
 * also carries wake time, nap minutes and the time the snapshot was generated. Truth, coaching
 * plan and scores are not stored separately; they are read through from plan and evidence.
 */
package app.alvovel.ui

import app.alvovel.analytics.AdvancedCoach
import app.alvovel.analytics.BodyWatch
import app.alvovel.analytics.CanonicalBodyScores
import app.alvovel.analytics.CapacityModel
import app.alvovel.analytics.DailyBodyBundle
import app.alvovel.analytics.DailyEvidenceContract
import app.alvovel.analytics.DailyTruth
import app.alvovel.analytics.AlvovelPlan
import app.alvovel.analytics.GroundedCoachPackage
import app.alvovel.analytics.ShadowModelComparison
import app.alvovel.analytics.StrengthDemandModel

/**
 * The latest daily body snapshot read by the live surfaces.
 *
 * @param generatedAtEpochSec epoch seconds when this snapshot was computed.
 */
data class LiveDailyBodyBundle(
    val core: DailyBodyBundle,
    val capacity: CapacityModel.State,
    val bodyWatch: BodyWatch.State,
    val plan: AlvovelPlan,
    val evidence: DailyEvidenceContract,
    val groundedCoach: GroundedCoachPackage,
    val shadowComparison: ShadowModelComparison,
    val quickContext: QuickDailyContext,
    val strengthDemand: StrengthDemandModel.State = StrengthDemandModel.State.EMPTY,
    val wakeEpochSec: Long?,
    val napSleepMinutes: Double?,
    val generatedAtEpochSec: Long,
) {
    /**
     * These getters read from plan and evidence on every access, so they always match the plan and
     * evidence this snapshot holds.
     */
    val truth: DailyTruth.State get() = plan.truth
    val coachPlan: AdvancedCoach.Plan get() = plan.coaching
    val scores: CanonicalBodyScores get() = evidence.scores
}
