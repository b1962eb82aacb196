/*
 * Single shared action whose invoke does nothing, for places that need a callback.
 */
package app.alvovel.ui

internal object WorkoutsScreenNoOpAction1 : Function0<Unit> { override fun invoke() {} }
