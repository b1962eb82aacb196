/*
 * Passes the change callback, revision state, context, coroutine scope, sync job holder and store
 * to mutate. The age decrement itself runs as mutate's final lambda, so how it is applied and
 * synced is left to mutate.
 */
package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Age stepper −: decrements the age through mutate. */
internal class SettingsScreenMutateProfileAction(private val profile: ProfileStore, private val onProfileChanged: () -> Unit, private val rev: MutableState<Int>, private val context: Context, private val scope: CoroutineScope, private val profileSyncJob: MutableState<Job>) : () -> Unit {
    override fun invoke() = mutate(onProfileChanged, rev, context, scope, profileSyncJob, profile) { profile.age = profile.age - 1 }
}
