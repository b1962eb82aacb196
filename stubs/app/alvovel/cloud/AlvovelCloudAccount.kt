package app.alvovel.cloud

import android.content.Context
import app.alvovel.billing.PremiumAccess
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.encodeLifestyleEvent
import java.security.SecureRandom
import java.time.LocalDate
import java.util.Locale
import java.util.UUID
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the Alvovel cloud account service (sign-in, account and sync server), which can't
 * be reached from this build. It does the server's work in memory for the life of the process:
 * accounts by email address with salted PBKDF2 password hashes, id and refresh tokens, email
 * verification and password-reset mails (kept in [sentMails]; only a test's own [verifyEmail] or
 * [resetPassword] call follows their link), and per account the saved profile, daily snapshots
 * (stored as uploaded, not rescored), timeline events with revisions and the coach state. The
 * device keeps its session in the preferences file alvovel_cloud_session, as the client would.
 * It grants no premium entitlement, refuses its admin calls, knows no barcode foods, and lets
 * nobody register or sign in as [PremiumAccess.FOUNDER_EMAIL].
 */
object AlvovelCloudAccount {
    private const val PREFS = "alvovel_cloud_session"
    private const val TOKEN_LIFETIME_SEC = 3_600L
    private const val TIMELINE_PAGE = 200

    val configured: Boolean = true
    val http: OkHttpClient = OkHttpClient()

    class RestoreSnapshot(
        val entitlement: AlvovelCloudEntitlement,
        val profile: AlvovelCloudSavedProfile,
        val dailySummaries: List<DailySummary>,
    )

    /** One settled day as the account holds it: the uploaded snapshot and when it was stored. */
    class DailySummary(val localDate: String, val updatedAtEpochMs: Long, val snapshot: JSONObject)

    /** A verification or password-reset mail; [code] is what its link carries. */
    class SentMail(val to: String, val kind: String, val code: String)

    private class Account(val uid: String, val email: String, var passwordHash: String) {
        var emailVerified = false
        var profile: AlvovelCloudSavedProfile? = null
        val snapshots = sortedMapOf<String, DailySummary>()
        val timeline = mutableListOf<Pair<Long, JSONObject>>()
        var timelineRevision = 0L
        var coachState: JSONObject? = null
    }

    private val accounts = mutableMapOf<String, Account>()
    private val refreshTokens = mutableMapOf<String, String>()
    private val idTokens = mutableMapOf<String, Pair<String, Long>>()
    private val mailCodes = mutableMapOf<String, Pair<String, String>>()
    private val mails = mutableListOf<SentMail>()
    private val random = SecureRandom()

    val sentMails: List<SentMail> get() = synchronized(this) { mails.toList() }

    fun friendlyError(raw: String): String = when (raw) {
        "EMAIL_EXISTS" -> "An account already exists for this email."
        "INVALID_LOGIN_CREDENTIALS" -> "Incorrect email or password."
        else -> raw
    }

    fun current(context: Context): AlvovelCloudSession? {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val uid = prefs.getString("uid", null) ?: return null
        return AlvovelCloudSession(
            uid = uid,
            email = prefs.getString("email", "") ?: "",
            idToken = prefs.getString("id_token", "") ?: "",
            refreshToken = prefs.getString("refresh_token", "") ?: "",
            expiresAtEpochSec = prefs.getLong("expires_at", 0L),
            emailVerified = prefs.getBoolean("email_verified", false),
        )
    }

    fun clear(context: Context) {
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply()
    }

    fun freshIdToken(context: Context): String? {
        val session = current(context) ?: return null
        if (session.expiresAtEpochSec > nowSec() + 60) return session.idToken
        return refreshAccount(context).getOrNull()?.idToken
    }

    fun createAccount(context: Context, email: String, password: String): Result<AlvovelCloudSession> = runCatching {
        val address = normalized(email)
        require(address.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) { "Enter a valid email address." }
        require(password.length >= 6) { "Password should be at least 6 characters." }
        val account = synchronized(this) {
            check(!PremiumAccess.isFounderEmail(address)) { "This address can't be used for an account." }
            check(address !in accounts) { friendlyError("EMAIL_EXISTS") }
            Account(UUID.randomUUID().toString(), address, hash(password)).also {
                accounts[address] = it
                mail(address, "verify")
            }
        }
        startSession(context, account)
    }

    fun signIn(context: Context, email: String, password: String): Result<AlvovelCloudSession> = runCatching {
        val address = normalized(email)
        val account = synchronized(this) {
            accounts[address]?.takeIf { !PremiumAccess.isFounderEmail(address) && matches(password, it.passwordHash) }
        } ?: error(friendlyError("INVALID_LOGIN_CREDENTIALS"))
        startSession(context, account)
    }

    fun refreshAccount(context: Context): Result<AlvovelCloudSession> = runCatching {
        val session = current(context) ?: error("Sign in to your Alvovel account first.")
        val account = synchronized(this) {
            refreshTokens[session.refreshToken]?.let(::accountByUid)
        } ?: run {
            clear(context)
            error("Your session has ended. Sign in again.")
        }
        startSession(context, account, session.refreshToken)
    }

    fun resendVerification(context: Context): Result<Unit> = runCatching {
        val account = signedInAccount(context)
        synchronized(this) {
            check(!account.emailVerified) { "This email is already verified." }
            mail(account.email, "verify")
        }
    }

    fun sendPasswordReset(context: Context, email: String): Result<Unit> = runCatching {
        val address = normalized(email)
        synchronized(this) {
            check(address in accounts) { "No Alvovel account uses this email." }
            mail(address, "reset")
        }
    }

    fun deleteAccount(context: Context): Result<Unit> = runCatching {
        val account = signedInAccount(context)
        synchronized(this) {
            accounts.remove(account.email)
            refreshTokens.values.removeAll { it == account.uid }
            idTokens.values.removeAll { it.first == account.uid }
        }
        clear(context)
    }

    fun downloadProfile(context: Context): Result<AlvovelCloudSavedProfile> = runCatching {
        val account = verifiedAccount(context)
        synchronized(this) { account.profile } ?: error("Your Alvovel profile is not set up yet.")
    }

    internal fun saveProfile(context: Context, profile: AlvovelCloudProfile): Result<Unit> = runCatching {
        val account = verifiedAccount(context)
        synchronized(this) {
            account.profile = AlvovelCloudSavedProfile(
                profile.name, profile.age, profile.sex, profile.weightKg, profile.heightCm,
                profile.trainingGoal, profile.unitSystem, profile.hrMaxOverride, profile.primarySourceId,
            )
        }
    }

    fun restore(context: Context): Result<RestoreSnapshot> = runCatching {
        val account = verifiedAccount(context)
        synchronized(this) {
            RestoreSnapshot(
                entitlement = AlvovelCloudEntitlement(active = false, tier = "free", source = null, expiresAt = null),
                profile = account.profile ?: AlvovelCloudSavedProfile(null, null, null, null, null, null, null, null, null),
                dailySummaries = account.snapshots.values.toList(),
            )
        }
    }

    /**
     * The admin calls fail for every caller, ignoring the session and arguments.
     */
    fun adminUsers(context: Context): Result<List<AlvovelAdminUser>> =
        Result.failure(IllegalStateException("Admin access required."))

    fun grantPremium(context: Context, email: String, durationDays: Int): Result<Unit> =
        Result.failure(IllegalStateException("Admin access required."))

    /**
     * Every barcode fails, whatever its value.
     */
    fun lookupBarcodeFood(context: Context, barcode: String): Result<JSONObject> =
        Result.failure(IllegalStateException("Food not found."))

    fun uploadSnapshot(context: Context, payload: JSONObject): Result<JSONObject> = runCatching {
        val account = verifiedAccount(context)
        val day = payload.optString("day")
        require(day.matches(Regex("""\d{4}-\d{2}-\d{2}"""))) { "Snapshot day is missing." }
        // The upload is copied and marked scoreOrigin client, so later changes to the caller's
        // payload don't reach the stored day.
        val stored = JSONObject(payload.toString()).put("scoreOrigin", "client")
        synchronized(this) { account.snapshots[day] = DailySummary(day, System.currentTimeMillis(), stored) }
        JSONObject().put("snapshot", JSONObject(stored.toString()))
    }

    fun downloadRecentSnapshots(context: Context, days: Int): Result<JSONObject> = runCatching {
        val account = verifiedAccount(context)
        val from = LocalDate.now().minusDays(days.toLong()).toString()
        val snapshots = synchronized(this) {
            account.snapshots.tailMap(from).values.map { JSONObject(it.snapshot.toString()) }
        }
        JSONObject().put("snapshots", JSONArray(snapshots))
    }

    fun uploadTimelineEvents(context: Context, events: List<LifestyleEvent>): Result<Unit> = runCatching {
        val account = verifiedAccount(context)
        synchronized(this) { events.forEach { addTimelineChange(account, encodeLifestyleEvent(it)) } }
    }

    fun deleteTimelineEvents(context: Context, eventIds: List<String>): Result<Unit> = runCatching {
        val account = verifiedAccount(context)
        synchronized(this) {
            eventIds.forEach { id ->
                val occurredAt = account.timeline.firstOrNull { it.second.optString("id") == id }
                    ?.second?.optLong("occurredAtEpochSec", 1L) ?: 1L
                addTimelineChange(account, JSONObject().put("id", id).put("deleted", true).put("occurredAtEpochSec", occurredAt))
            }
        }
    }

    fun downloadTimelineChanges(context: Context, since: Long): Result<JSONObject> = runCatching {
        val account = verifiedAccount(context)
        synchronized(this) {
            val changes = account.timeline.filter { it.first > since }
            val page = changes.take(TIMELINE_PAGE)
            JSONObject()
                .put("events", JSONArray(page.map { JSONObject(it.second.toString()) }))
                .put("nextRevision", page.lastOrNull()?.first ?: since)
                .put("hasMore", changes.size > page.size)
        }
    }

    fun deleteCloudTimeline(context: Context): Result<Long> = runCatching {
        val account = verifiedAccount(context)
        synchronized(this) {
            account.timeline.clear()
            addTimelineChange(account, JSONObject().put("reset", true))
            account.timelineRevision
        }
    }

    fun uploadCoachState(context: Context, state: JSONObject): Result<Unit> = runCatching {
        val account = verifiedAccount(context)
        synchronized(this) { account.coachState = JSONObject(state.toString()) }
    }

    fun downloadCoachState(context: Context): Result<JSONObject> = runCatching {
        val account = verifiedAccount(context)
        val state = synchronized(this) { account.coachState } ?: error("No coach memory is saved for this account.")
        JSONObject().put("state", JSONObject(state.toString()))
    }

    fun deleteCoachState(context: Context): Result<Unit> = runCatching {
        val account = verifiedAccount(context)
        synchronized(this) { account.coachState = null }
    }

    /** What following a verification mail's link does on the server. */
    fun verifyEmail(code: String): Boolean = synchronized(this) {
        val (kind, address) = mailCodes[code] ?: return false
        val account = accounts[address]?.takeIf { kind == "verify" } ?: return false
        account.emailVerified = true
        mailCodes.remove(code)
        true
    }

    /** What following a password-reset mail's link and choosing [newPassword] does on the server. */
    fun resetPassword(code: String, newPassword: String): Boolean = synchronized(this) {
        val (kind, address) = mailCodes[code] ?: return false
        val account = accounts[address]?.takeIf { kind == "reset" && newPassword.length >= 6 } ?: return false
        account.passwordHash = hash(newPassword)
        refreshTokens.values.removeAll { it == account.uid }
        mailCodes.remove(code)
        true
    }

    private fun startSession(context: Context, account: Account, refreshToken: String? = null): AlvovelCloudSession {
        val idToken = UUID.randomUUID().toString()
        val expiresAt = nowSec() + TOKEN_LIFETIME_SEC
        val session = synchronized(this) {
            val refresh = refreshToken ?: UUID.randomUUID().toString().also { refreshTokens[it] = account.uid }
            idTokens[idToken] = account.uid to expiresAt
            AlvovelCloudSession(account.uid, account.email, idToken, refresh, expiresAt, account.emailVerified)
        }
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putString("uid", session.uid)
            .putString("email", session.email)
            .putString("id_token", session.idToken)
            .putString("refresh_token", session.refreshToken)
            .putLong("expires_at", session.expiresAtEpochSec)
            .putBoolean("email_verified", session.emailVerified)
            .apply()
        return session
    }

    private fun signedInAccount(context: Context): Account {
        val token = freshIdToken(context) ?: error("Sign in to your Alvovel account first.")
        return synchronized(this) {
            idTokens[token]?.takeIf { it.second > nowSec() }?.first?.let(::accountByUid)
        } ?: error("Your session has ended. Sign in again.")
    }

    private fun verifiedAccount(context: Context): Account =
        signedInAccount(context).also { check(it.emailVerified) { "Verify your email to enable account sync." } }

    private fun accountByUid(uid: String): Account? = accounts.values.firstOrNull { it.uid == uid }

    private fun addTimelineChange(account: Account, change: JSONObject) {
        val id = change.optString("id")
        if (id.isNotBlank()) account.timeline.removeAll { it.second.optString("id") == id }
        account.timelineRevision += 1
        account.timeline.add(account.timelineRevision to change)
    }

    private fun mail(address: String, kind: String) {
        val code = UUID.randomUUID().toString()
        mailCodes[code] = kind to address
        mails.add(SentMail(address, kind, code))
    }

    private fun hash(password: String, salt: ByteArray = ByteArray(16).also(random::nextBytes)): String {
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded
        return salt.toHex() + ":" + key.toHex()
    }

    private fun matches(password: String, stored: String): Boolean {
        val salt = stored.substringBefore(':').chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        return hash(password, salt) == stored
    }

    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }

    private fun normalized(email: String): String = email.trim().lowercase(Locale.ROOT)

    private fun nowSec(): Long = System.currentTimeMillis() / 1_000L
}
