/*
 * A no-argument callback that passes showAssessmentEditorState and true to
 * setShowAssessmentEditor.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class ShowAssessmentEditorAction(private val showAssessmentEditorState: MutableState<Boolean>) : () -> Unit {
  override fun invoke() {
    setShowAssessmentEditor(showAssessmentEditorState, true)
  }
}
