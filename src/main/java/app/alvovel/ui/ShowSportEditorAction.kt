/*
 * A no-argument callback that passes showSportEditorState and true to setShowSportEditor.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class ShowSportEditorAction(private val showSportEditorState: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    setShowSportEditor(showSportEditorState, true)
  }
}
