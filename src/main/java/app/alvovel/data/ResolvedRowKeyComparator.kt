/*
 * Orders map entries by their String key, ascending; the entry values are ignored.
 */
package app.alvovel.data

class ResolvedRowKeyComparator : Comparator<Map.Entry<String, *>> {
    override fun compare(a: Map.Entry<String, *>, b: Map.Entry<String, *>): Int {
        return compareValues(a.key, b.key)
    }
}
