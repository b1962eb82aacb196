package app.alvovel.ingest

/** Prepared OAuth launch state. */
data class OAuthLaunch(
    val authorizationUrl: String,
    val codeVerifier: String,
    val state: String,
)
