/*
 * Maps an index to contentType of the item at that position.
 */
package app.alvovel.ui

private class ExercisePickerItemsContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
