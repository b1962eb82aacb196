/*
 * Account record for one user as seen through admin views, including premium status.
 */
package app.alvovel.cloud

data class AlvovelAdminUser(
    val uid: String,
    val email: String,
    val name: String?,
    val createdAt: String?,
    val premiumActive: Boolean,
    val premiumTier: String,
    val premiumExpiresAt: String?
)
