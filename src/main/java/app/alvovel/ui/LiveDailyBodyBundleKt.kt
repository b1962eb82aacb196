/*
 * Keeps a bundle only when its core day matches the requested day.
 */
@file:JvmName("LiveDailyBodyBundleKt")

package app.alvovel.ui

fun LiveDailyBodyBundle?.forDay(dayKey: String?): LiveDailyBodyBundle? {
    return this?.takeIf { bundle -> dayKey != null && bundle.core.day == dayKey }
}
