/*
 * The stages of one purchase; Error also keeps the store's message and code, and whether the user
 * cancelled.
 */
package managers

sealed class PurchaseEvent {

    object Processing : PurchaseEvent()

    object Success : PurchaseEvent()

    class Error(val message: String, val code: Int, val isCancelled: Boolean) : PurchaseEvent()
}
