@file:JvmName("ProviderConnectorKt")

package app.alvovel.ingest

/**
 * True when the provider connects through a cloud OAuth flow.
 */
fun ProviderDescriptor.requiresCloudOAuth(): Boolean = oauth != null
