/*
 * Keeps intervals whose timestamp lies in the inclusive span start..end, so both endpoints
 * themselves pass.
 */
package app.alvovel.analytics

import app.alvovel.data.RrInterval

private class RespRateInBedFilter(
    private val start: Long,
    private val end: Long
) : Function1<RrInterval, Boolean> {
    override operator fun invoke(it: RrInterval): Boolean = it.ts in start..end
}
