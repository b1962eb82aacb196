package app.alvovel.ui

/**
 * Does nothing when invoked; usable wherever a callback is required.
 */
private object WearableSourceNoOpFirst : () -> Unit {
    override fun invoke() = Unit
}
