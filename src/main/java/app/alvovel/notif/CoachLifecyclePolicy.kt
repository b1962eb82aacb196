/*
 * Turns a CoachGroundingStore snapshot into a coach notification. moment picks the kind from the
 * clock hour and the snapshot's lifecycle stage or phase, title and message build the text, and
 * allowed decides whether it may be shown. allowed checks settings, audit, quiet hours, category
 * toggles and snapshot age, then applies daily caps and repeat checks to proactive moments.
 * Nothing is stored here, so the caller must keep History between calls.
 */
package app.alvovel.notif

import app.alvovel.analytics.CoachGroundingStore
import app.alvovel.analytics.GuidedDayExperience
import java.time.LocalTime

object CoachLifecyclePolicy {
    /**
     * Caller-kept record of past sends: the day they counted for, how many proactive sends that
     * day, and the fingerprint of the last state sent.
     */
    data class History(
        val day: String? = null,
        val proactiveCount: Int = 0,
        val semanticFingerprint: String? = null
    )

    /**
     * Only these moments face the daily cap, repeat and change checks in allowed; WARMUP and
     * RESPONSE skip them.
     */
    private val proactiveMoments = setOf(
        CoachLifecycleMoment.MORNING, CoachLifecycleMoment.OPPORTUNITY, CoachLifecycleMoment.EVENING
    )

    /**
     * Branches are tried in order, so a named lifecycle stage wins over the phase fallback. For
     * example, 09:00 with no stage and phase PLAN gives MORNING, while 12:00 gives null. WARMUP
     * and RESPONSE are never returned here.
     */
    fun moment(snapshot: CoachGroundingStore.Snapshot, now: LocalTime): CoachLifecycleMoment? = when {
        now.hour in 6..10 && snapshot.lifecycleMoment in setOf(
            "MORNING_CALL", "NEXT_MORNING_REVIEW", "MORNING_PLAN"
        ) -> CoachLifecycleMoment.MORNING
        now.hour in 15..20 && snapshot.lifecycleMoment == "TRAINING_WINDOW_CLOSING" ->
            CoachLifecycleMoment.OPPORTUNITY
        now.hour in 18..23 && snapshot.lifecycleMoment in setOf(
            "EVENING_CLOSE", "WIND_DOWN"
        ) -> CoachLifecycleMoment.EVENING
        now.hour in 6..10 && snapshot.lifecycleMoment == null &&
            snapshot.phase == "PLAN" -> CoachLifecycleMoment.MORNING
        /**
         * Hour ranges cover whole hours inclusively, so 19..22 spans 19:00 to 22:59.
         */
        now.hour in 19..22 && snapshot.lifecycleMoment == null &&
            snapshot.phase in setOf("COMPLETE", "EVENING", "RECOVERY") ->
                CoachLifecycleMoment.EVENING
        else -> null
    }

    fun title(moment: CoachLifecycleMoment, snapshot: CoachGroundingStore.Snapshot): String =
        when (moment) {
            CoachLifecycleMoment.MORNING -> snapshot.headline
            CoachLifecycleMoment.OPPORTUNITY -> snapshot.headline
            CoachLifecycleMoment.WARMUP -> "Ten-minute body check"
            CoachLifecycleMoment.RESPONSE -> "How did that session land?"
            CoachLifecycleMoment.EVENING -> "Close the loop"
        }

    fun message(moment: CoachLifecycleMoment, snapshot: CoachGroundingStore.Snapshot): String =
        when (moment) {
            CoachLifecycleMoment.MORNING -> snapshot.action
            CoachLifecycleMoment.OPPORTUNITY -> snapshot.action
            // Joins the checkpoint and the stop conditions with a single space.
            CoachLifecycleMoment.WARMUP -> "${snapshot.checkpoint} ${snapshot.stopConditions}"
            CoachLifecycleMoment.RESPONSE ->
                "Log effort, muscular fatigue, quality and pain so tomorrow's Coach can adapt."
            // Falls back to the checkpoint when no next action is set.
            CoachLifecycleMoment.EVENING -> snapshot.nextLifecycleAction ?: snapshot.checkpoint
        }

    fun allowed(
        moment: CoachLifecycleMoment,
        snapshot: CoachGroundingStore.Snapshot,
        settings: CoachNotificationSettings,
        now: LocalTime,
        nowEpochSec: Long,
        history: History = History()
    ): Boolean {
        // The global switch, a failed audit and quiet hours each block every moment before any
        // other check runs.
        if (!settings.enabled || !snapshot.auditPassed || inQuietHours(
                now, settings.quietStartMinute, settings.quietEndMinute
            )
        ) return false

        val enabledByCategory = when (moment) {
            CoachLifecycleMoment.MORNING -> settings.morning
            CoachLifecycleMoment.OPPORTUNITY,
            CoachLifecycleMoment.WARMUP,
            CoachLifecycleMoment.RESPONSE -> settings.opportunity
            CoachLifecycleMoment.EVENING -> settings.evening
        }
        if (!enabledByCategory) return false
        // Snapshot age in seconds. A negative age means the snapshot is dated in the future, and
        // it is rejected.
        val freshness = nowEpochSec - snapshot.generatedAtEpochSec
        if (freshness < 0) return false
        // OPPORTUNITY and WARMUP need fresher data: 5400 s (90 minutes) against 14400 s (4 hours)
        // for the others. For example, a 2-hour-old snapshot passes for EVENING but not for
        // OPPORTUNITY.
        val maxFresh = when (moment) {
            CoachLifecycleMoment.MORNING,
            CoachLifecycleMoment.RESPONSE,
            CoachLifecycleMoment.EVENING -> 4 * 60 * 60L
            CoachLifecycleMoment.OPPORTUNITY,
            CoachLifecycleMoment.WARMUP -> 90 * 60L
        }
        if (freshness > maxFresh) return false

        val state = GuidedDayExperience.project(snapshot)
        if (moment in proactiveMoments) {
            // At most two proactive sends per snapshot day; a count recorded for another day does
            // not apply.
            if (history.day == snapshot.day && history.proactiveCount >= 2) return false
            // Rejects a repeat of the last projected state sent.
            if (history.semanticFingerprint == state.semanticFingerprint) return false
            // Proactive moments other than MORNING also need a state that changes the action.
            if (moment != CoachLifecycleMoment.MORNING && !state.actionChanging) return false
        }
        return true
    }

    /** Quiet hours may wrap past midnight when the start minute is after the end minute. */
    internal fun inQuietHours(now: LocalTime, startMinute: Int, endMinute: Int): Boolean {
        // Quiet hours run from the start minute inclusive to the end minute exclusive. For
        // example, with 22:00 to 07:00 (1320 and 420), 23:30 gives 1410, which is quiet, while
        // 07:00 gives 420, which is not.
        val nowMinute = now.hour * 60 + now.minute
        return if (startMinute <= endMinute) nowMinute in startMinute until endMinute
        else nowMinute >= startMinute || nowMinute < endMinute
    }
}
