/*
 * Gathers what the issue paywall shows. It reads the sign-in state once, at construction. It
 * shares PurchaseManager's price LiveData. It fetches the issue's catalogue entry, which a
 * background thread posts to targetIssue once as Success or Error, so observers see no value until
 * it arrives.
 */
package auth

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import common.Resource
import java.net.URL
import javax.inject.Inject
import kotlin.concurrent.thread
import managers.PurchaseManager
import model.Issue
import nl.tmg.magazineapp.vrouwglossy.R
import pinch.telegraafreader.core.REPApp
import util.ContextUtils

class AuthViewModel(issueIdentifier: String) : ViewModel() {

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var purchaseManager: PurchaseManager

    val isLoggedIn: LiveData<Boolean>
    val priceText: LiveData<String>
    val targetIssue = MutableLiveData<Resource<Issue>>()

    init {
        // Injection must run first, because the lateinit fields are read on the lines below.
        REPApp.appComponent.inject(this)
        isLoggedIn = MutableLiveData(ContextUtils.isAuthorized(context))
        priceText = purchaseManager.price
        // Uri.encode escapes the identifier, so "a b" requests …/issues/a%20b.json.
        val url = context.getString(R.string.catalogue_url) + "/issues/" + Uri.encode(issueIdentifier) + ".json"
        // The catalogue is a server, so it is read off the main thread; a failed read (an unknown
        // issue is a 404) is an Error.
        thread {
            targetIssue.postValue(
                try {
                    Resource.Success(Gson().fromJson(URL(url).readText(), Issue::class.java))
                } catch (e: Exception) {
                    Resource.Error()
                }
            )
        }
    }
}
