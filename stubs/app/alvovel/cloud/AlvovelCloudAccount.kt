package app.alvovel.cloud

import android.content.Context
import app.alvovel.data.LifestyleEvent
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * Stand-in for the Alvovel cloud account service (sign-in, account and sync HTTP client), which
 * is not part of this build. Nobody is signed in, and every operation fails with [UNAVAILABLE].
 */
object AlvovelCloudAccount {
    private const val UNAVAILABLE = "The cloud account is not available in this build."

    val configured: Boolean = false
    val http: OkHttpClient = OkHttpClient()

    class RestoreSnapshot(
        val entitlement: AlvovelCloudEntitlement,
        val profile: AlvovelCloudSavedProfile,
        val dailySummaries: List<DailySummary>,
    )

    class DailySummary(val localDate: String, val updatedAtEpochMs: Long)

    private fun unavailable() = IllegalStateException(UNAVAILABLE)
    private fun <T> fail(): Result<T> = Result.failure(unavailable())

    fun current(context: Context): AlvovelCloudSession? = null
    fun clear(context: Context) = Unit
    fun freshIdToken(context: Context): String? = null
    fun friendlyError(raw: String): String = raw

    fun register(context: Context, email: String, password: String): Throwable? = unavailable()
    fun signIn(context: Context, email: String, password: String): Throwable? = unavailable()
    fun deleteAccount(context: Context): Throwable? = unavailable()
    fun sendPasswordReset(email: String): Throwable? = unavailable()
    fun refreshEmailVerification(context: Context): Throwable? = unavailable()
    fun resendEmailVerification(context: Context): Throwable? = unavailable()

    fun createAccount(context: Context, email: String, password: String): Result<AlvovelCloudSession> = fail()
    fun refreshAccount(context: Context): Result<AlvovelCloudSession> = fail()
    fun sendPasswordReset(context: Context, email: String): Result<Unit> = fail()
    fun resendVerification(context: Context): Result<Unit> = fail()
    fun downloadProfile(context: Context): Result<AlvovelCloudSavedProfile> = fail()
    internal fun uploadProfile(context: Context, profile: AlvovelCloudProfile): Result<Unit> = fail()
    fun restore(context: Context): Result<RestoreSnapshot> = fail()
    fun adminUsers(context: Context): Result<List<AlvovelAdminUser>> = fail()
    fun grantPremium(context: Context, email: String, durationDays: Int): Result<Unit> = fail()
    fun lookupBarcodeFood(context: Context, barcode: String): Result<JSONObject> = fail()

    fun uploadSnapshot(context: Context, payload: JSONObject): Result<JSONObject> = fail()
    fun downloadRecentSnapshots(context: Context, days: Int): Result<JSONObject> = fail()
    fun uploadTimelineEvents(context: Context, events: List<LifestyleEvent>): Result<Unit> = fail()
    fun deleteTimelineEvents(context: Context, eventIds: List<String>): Result<Unit> = fail()
    fun downloadTimelineChanges(context: Context, since: Long): Result<JSONObject> = fail()
    fun deleteCloudTimeline(context: Context): Result<Long> = fail()
    fun uploadCoachState(context: Context, state: JSONObject): Result<Unit> = fail()
    fun downloadCoachState(context: Context): Result<JSONObject> = fail()
    fun deleteCoachState(context: Context): Result<Unit> = fail()
}
