/*
 * Groups version numbers for the four headline models, with CURRENT as a fixed preset.
 */
package app.alvovel.analytics

data class HeadlineModelVersions(val recovery: Int, val sleep: Int, val exertion: Int, val capacity: Int) {
    companion object {
        val CURRENT = HeadlineModelVersions(recovery = 2, sleep = 4, exertion = 2, capacity = 3)
    }
}
