/*
 * Relays the store through one shared singleton. refresh stores the quoted single-issue price in
 * price. purchase emits Processing on events, then one Success or Error when the store answers.
 * Being a PublishSubject, events reaches only the subscribers present at that moment.
 */
package managers

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import billing.BillingService
import io.reactivex.rxjava3.subjects.PublishSubject
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class PurchaseManager @Inject constructor() {

    val events: PublishSubject<PurchaseEvent> = PublishSubject.create()

    /** The single-issue price that the store quoted last. */
    val price = MutableLiveData<String>()

    fun refresh() {
        BillingService.querySingleIssuePrice { price.value = it }
    }

    /** Each issue is its own product in the store, named by its date. */
    fun purchase(activity: Activity, issueDate: String) {
        events.onNext(PurchaseEvent.Processing)
        // The product id is "issue_" followed by the date string as given. Only USER_CANCELED
        // marks an Error as cancelled; every other code that is not OK, such as ERROR, is a plain
        // failure.
        BillingService.purchase(activity, "issue_$issueDate") { code, message ->
            events.onNext(
                if (code == BillingService.OK) PurchaseEvent.Success
                else PurchaseEvent.Error(message, code, code == BillingService.USER_CANCELED)
            )
        }
    }
}
