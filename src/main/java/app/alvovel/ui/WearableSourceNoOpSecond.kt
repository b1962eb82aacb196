package app.alvovel.ui

/**
 * Does nothing when invoked; identical behaviour to the first no-op.
 */
private object WearableSourceNoOpSecond : () -> Unit {
    override fun invoke() = Unit
}
