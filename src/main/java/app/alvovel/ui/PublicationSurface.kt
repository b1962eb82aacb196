/*
 * Names the screens whose publication state is observed and logged.
 */
package app.alvovel.ui

internal enum class PublicationSurface { TODAY, SIGNALS, EXERTION, SLEEP, LONGEVITY }
