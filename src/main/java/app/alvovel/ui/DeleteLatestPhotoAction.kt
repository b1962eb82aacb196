/*
 * Deletes the given latest photo from the store, then bumps a shared revision counter.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableIntState

internal class DeleteLatestPhotoAction(
    private val store: TransformationPhotoStore,
    private val latest: TransformationPhoto,
    private val revision: MutableIntState
) : () -> Unit {
    override fun invoke() {
        store.delete(latest)
        // Changing this observed state invalidates anything that reads the revision, so it picks
        // up the deletion.
        revision.intValue = revision.intValue + 1
    }
}
