/*
 * Carries an account's identity, tokens, expiry and email-verification flag.
 */
package app.alvovel.cloud

data class AlvovelCloudSession(
    val uid: String,
    val email: String,
    val idToken: String,
    val refreshToken: String,
    val expiresAtEpochSec: Long,
    val emailVerified: Boolean
)
