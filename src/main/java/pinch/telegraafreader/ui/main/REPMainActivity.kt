/*
 * The entry activity. On a first creation only, it opens the paywall dialog when the intent names
 * an issue, and the onboarding tour otherwise. The sign-in status handed to the dialog is read
 * from the stored session token at that moment and is not updated afterwards. startLogin stores a
 * fresh token from SignInService. startLoggedInFlow opens the subscription page in whatever app
 * handles the link.
 */
package pinch.telegraafreader.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import auth.AuthDialogFragment
import managers.AuthStatus
import nl.tmg.magazineapp.vrouwglossy.R
import onboarding.OnboardingDialogFragment
import signin.SignInService
import util.ContextUtils

class REPMainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity gets its dialog back from the fragment manager.
        if (savedInstanceState != null) return

        val identifier = intent.getStringExtra(EXTRA_ISSUE_IDENTIFIER)
        val date = intent.getStringExtra(EXTRA_ISSUE_DATE)
        // Both extras are required; an intent that carries only one of them falls through to
        // onboarding.
        if (identifier != null && date != null) {
            val status = if (ContextUtils.isAuthorized(this)) AuthStatus.AUTHORIZED else AuthStatus.NOT_AUTHORIZED
            AuthDialogFragment.newInstance(identifier, date, status)
                .show(supportFragmentManager, AuthDialogFragment.TAG)
        } else {
            OnboardingDialogFragment().show(supportFragmentManager, ONBOARDING_TAG)
        }
    }

    fun startLogin() {
        // apply writes to disk later, but reads through these preferences see the new token at
        // once, so isAuthorized turns true right after this call.
        ContextUtils.session(this).edit()
            .putString(ContextUtils.SESSION_TOKEN, SignInService.signIn())
            .apply()
    }

    fun startLoggedInFlow() {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.subscription_url))))
    }

    companion object {
        /** An intent with both extras opens the paywall for that issue. */
        const val EXTRA_ISSUE_IDENTIFIER = "issueIdentifier"
        const val EXTRA_ISSUE_DATE = "issueDate"
        private const val ONBOARDING_TAG = "onboarding"
    }
}
