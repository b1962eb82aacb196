/*
 * Saves a finished reaction-time session, records it in the personal validation ledger as a
 * brief-alertness field test, then notifies the view model and calls onDone.
 */
package app.alvovel.ui

import android.content.Context
import app.alvovel.analytics.FieldTestKind
import app.alvovel.analytics.FieldTestResult
import app.alvovel.analytics.PersonalValidationLedger
import app.alvovel.data.ReactionSession
import app.alvovel.data.ReactionStore

internal suspend fun quickReactionCapture(vm: AppViewModel, summary: ReactionSession, context: Context, onDone: () -> Unit) {
    ReactionStore(vm.repo).save(summary)
    // Every session on the same day gets the same id, "reaction-" plus the day. The median is the
    // main value, while mean, slowest, lapses and false starts are extra metrics, with the counts
    // converted to Double.
    PersonalValidationLedger.recordFieldTest(
        context,
        FieldTestResult(
            "reaction-" + summary.day,
            summary.day,
            FieldTestKind.BRIEF_ALERTNESS,
            1,
            "alvovel-reaction-v2",
            "phone-reaction-v2",
            summary.medianMs,
            mapOf(
                "mean_ms" to summary.meanMs,
                "slowest_ms" to summary.slowestMs,
                "lapses" to summary.lapses.toDouble(),
                "false_starts" to summary.falseStarts.toDouble(),
            ),
            true,
            emptySet(),
        ),
    )
    vm.notifyContextChanged()
    onDone()
}
