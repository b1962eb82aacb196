/*
 * Null-aware SharedPreferences helpers: an absent key reads as null, and writing null removes the
 * key, so a stored zero stays distinct from an unset value.
 */
@file:JvmName("CalibrationStoreKt")

package app.alvovel.ui

import android.content.SharedPreferences

internal fun SharedPreferences.doubleOrNull(key: String): Double? =
    if (contains(key)) getFloat(key, 0f).toDouble() else null

internal fun SharedPreferences.intOrNull(key: String): Int? =
    if (contains(key)) getInt(key, 0) else null

/**
 * Doubles are stored as Float, so any precision beyond single precision is lost.
 */
internal fun SharedPreferences.Editor.putDoubleOrRemove(key: String, value: Double?): SharedPreferences.Editor =
    if (value == null) remove(key) else putFloat(key, value.toFloat())

internal fun SharedPreferences.Editor.putIntOrRemove(key: String, value: Int?): SharedPreferences.Editor =
    if (value == null) remove(key) else putInt(key, value)
