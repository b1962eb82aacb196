/*
 * A shared callback that does nothing when invoked.
 */
package app.alvovel.ui

private object TodayWorkspaceHeadingNoOp : () -> Unit {
    override operator fun invoke() = Unit
}
