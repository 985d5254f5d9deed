// Stand-in for the app store's billing service, which can't be had here. It quotes the single-issue
// price and answers every purchase unpaid; only a test's own call to answerNextPurchase makes it
// answer paid or cancelled. Like the store, it answers on the main thread.
package billing

import android.app.Activity
import android.os.Handler
import android.os.Looper

object BillingService {

    const val OK = 0
    const val USER_CANCELED = 1
    const val ERROR = 6

    private var nextAnswer = ERROR

    /** For tests only: the answer to the next purchase, after which purchases are unpaid again. */
    fun answerNextPurchase(code: Int) {
        nextAnswer = code
    }

    fun querySingleIssuePrice(onPrice: (String) -> Unit) {
        Handler(Looper.getMainLooper()).post { onPrice("€ 2,99") }
    }

    fun purchase(activity: Activity, productId: String, onResult: (code: Int, message: String) -> Unit) {
        val code = nextAnswer
        nextAnswer = ERROR
        val message = when (code) {
            OK -> "Bought $productId"
            USER_CANCELED -> "The purchase was cancelled"
            else -> "The payment for $productId was not made"
        }
        Handler(activity.mainLooper).post { onResult(code, message) }
    }
}
