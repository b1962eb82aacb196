/*
 * Begins the Google Health sign-in. The status turns to Opening before any work starts, the
 * browser is launched with the prepared authorization URL, and any error thrown while preparing or
 * launching becomes a Failed status carrying the error's message, or a fallback text when it has
 * none.
 */
package app.alvovel.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import app.alvovel.ingest.ProviderId
import app.alvovel.ingest.ProviderOAuthFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Prepares the Google authorization (state and PKCE verifier stored) off the main thread, then
 * opens it in the browser; the answer comes back to MainActivity through the app.alvovel callback.
 */
internal fun startGoogleHealthOAuth(
    scope: CoroutineScope,
    providerStatus: MutableState<ProviderSetupStatus>,
    context: Context,
) {
    providerStatus.value = ProviderSetupStatus.Opening
    scope.launch {
        runCatching {
            val launch = withContext(Dispatchers.IO) { ProviderOAuthFlow.prepare(context, ProviderId.GOOGLE_HEALTH_FITBIT) }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(launch.authorizationUrl))
            // Starting an activity from a context that is not an Activity needs a new task, so the
            // flag is added only in that case.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }.onFailure { error ->
            providerStatus.value = ProviderSetupStatus.Failed(
                error.message ?: context.alvovelDisplayText("Google login could not be opened."),
            )
        }
    }
}
