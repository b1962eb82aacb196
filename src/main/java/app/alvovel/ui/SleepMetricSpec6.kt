/*
 * One decimal with a dot separator from Locale.US, so 14.46 gives "14.5".
 */
package app.alvovel.ui

import java.util.Locale

fun sleepMetricSpec6(v: Double): String = String.format(Locale.US, "%.1f", v)
