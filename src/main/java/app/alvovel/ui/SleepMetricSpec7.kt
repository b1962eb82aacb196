/*
 * Fixed one-decimal text using Locale.US, so separators never become commas; NaN prints "NaN".
 */
package app.alvovel.ui

import java.util.Locale

fun sleepMetricSpec7(v: Double): String = String.format(Locale.US, "%.1f", v)
