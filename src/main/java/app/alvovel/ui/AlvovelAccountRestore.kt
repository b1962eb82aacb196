/*
 * Copies a cloud-saved profile onto the device, letting each non-null field overwrite local
 * settings, and always stores the signed-in email.
 */
package app.alvovel.ui

import android.content.Context

import app.alvovel.cloud.AlvovelCloudSavedProfile

fun applyCloudProfile(context: Context, viewModel: AppViewModel, profile: AlvovelCloudSavedProfile, authenticatedEmail: String) {
    val store = ProfileStore.from(context)
    // Null fields are skipped, so the local value stays as it was instead of being cleared.
    profile.age?.let { store.age = it }
    profile.sex?.let { store.sex = it }
    profile.weightKg?.let { store.weightKg = it }
    profile.heightCm?.let { store.heightCm = it.toDouble() }
    profile.trainingGoal?.let { store.trainingGoal = it }
    profile.hrMaxOverride?.let { store.hrMaxOverride = it }
    profile.unitSystem?.let { AlvovelPrefs.setUnitSystem(context, UnitSystem.fromRaw(it)) }
    profile.primarySourceId?.let { viewModel.setPrimaryBodySource(it, true) }
    // The email is trimmed. The inner apply block adds the name only when it is present, and the
    // final apply() saves the edit.
    AlvovelPrefs.of(context).edit()
        .putString("alvovel.profile.email", authenticatedEmail.trim())
        .apply { profile.name?.let { putString("alvovel.profile.name", it) } }
        .apply()
}
