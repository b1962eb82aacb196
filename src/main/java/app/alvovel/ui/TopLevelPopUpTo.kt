package app.alvovel.ui

import androidx.navigation.PopUpToBuilder

/** Top-level navigation keeps the state of the destinations it pops. */
val TopLevelPopUpTo: PopUpToBuilder.() -> Unit = {
    saveState = true
}
