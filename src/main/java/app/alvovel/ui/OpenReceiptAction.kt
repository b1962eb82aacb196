/*
 * Wraps a receipt-opening callback as a click handler that runs it and then returns true to mark
 * the click handled.
 */
package app.alvovel.ui

private class OpenReceiptAction(private val onOpenReceipt: () -> Unit) : () -> Boolean {
  override fun invoke(): Boolean {
    onOpenReceipt()
    return true
  }
}
