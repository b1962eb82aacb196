package app.alvovel.ui

import androidx.compose.runtime.MutableState

// Stores the edited LT2 heart-rate text in its state.
private fun lt2HrChange(lt2Hr: MutableState<String>): (String) -> Unit = { lt2Hr.value = it }
