/*
 * Nullable read and write helpers for SharedPreferences: an absent key reads as null, and a null
 * write removes the key.
 */
@file:JvmName("HealthspanLabStoreKt")

package app.alvovel.ui

import android.content.SharedPreferences

/**
 * Values are stored as Float, so 5.7 reads back as 5.699999809265137.
 */
internal fun SharedPreferences.doubleOrNull(key: String): Double? =
    if (contains(key)) getFloat(key, 0f).toDouble() else null

internal fun SharedPreferences.intOrNull(key: String): Int? =
    if (contains(key)) getInt(key, 0) else null

internal fun SharedPreferences.Editor.putDoubleOrRemove(key: String, value: Double?): SharedPreferences.Editor =
    if (value == null) remove(key) else putFloat(key, value.toFloat())

internal fun SharedPreferences.Editor.putIntOrRemove(key: String, value: Int?): SharedPreferences.Editor =
    if (value == null) remove(key) else putInt(key, value)
