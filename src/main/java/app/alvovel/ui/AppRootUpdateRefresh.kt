/*
 * Refreshes the stored update notice from the application context, a version string and a number,
 * then puts the returned release in Compose state.
 */
package app.alvovel.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import app.alvovel.update.UpdateCheck
import app.alvovel.update.UpdateNoticeStore

internal suspend fun refreshAvailableUpdate(
    context: Context,
    availableUpdate: MutableState<UpdateCheck.Release?>
) {
    val release = UpdateNoticeStore.refresh(
        context.applicationContext,
        "4.0.0-beta.88",
        262
    )
    // A null result clears any release shown before.
    availableUpdate.value = release
}
