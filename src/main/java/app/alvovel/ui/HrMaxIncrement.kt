/*
 * Raises the heart-rate maximum by one as a plain callback, storing the result in
 * profile.hrMaxOverride inside mutate so the shared change handling runs. Example: with hrMax 190
 * and no override, one tap stores 191 and a second stores 192.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class HrMaxIncrement(
    private val onProfileChanged: () -> Unit,
    private val rev: MutableState<Int>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val profileSyncJob: MutableState<Job?>,
    private val profile: ProfileStore,
) : () -> Unit {
    override fun invoke() {
        mutate(onProfileChanged, rev, context, scope, profileSyncJob, profile) {
            // An override of 0 means none is set, so start from the computed maximum
            val current = if (profile.hrMaxOverride == 0) profile.hrMax else profile.hrMaxOverride
            profile.hrMaxOverride = current + 1
        }
    }
}
