/*
 * Shows the dialog that offers either a login or a single-issue in-app purchase for one target
 * issue, along with that issue's cover. newInstance packs the issue identifier, date and auth
 * status into the fragment arguments. onCreate reads them, injects the two managers and builds an
 * AuthViewModel keyed by the identifier. onViewCreated then attaches three observers: login state
 * fills the texts and the login button, price text reveals the purchase button, and the target
 * issue binds the cover and subscribes to purchaseManager.events. Purchase events switch between
 * the normal views and a processing spinner, and the subscription is disposed in onDestroy.
 */
package auth

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.snackbar.Snackbar
import common.Resource
import io.reactivex.rxjava3.disposables.Disposable
import javax.inject.Inject
import managers.AuthDialogState
import managers.AuthStatus
import managers.IssueStateManager
import managers.PurchaseEvent
import managers.PurchaseManager
import model.Issue
import nl.tmg.magazineapp.vrouwglossy.R
import pinch.telegraafreader.core.REPApp
import pinch.telegraafreader.ui.main.REPMainActivity
import util.ContextUtils
import util.LiveDataUtils
import util.TabletUtils
import util.loadImage
import util.setVisible
import util.setVisibleAll

class AuthDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The injection must happen before purchaseManager or issueStateManager is touched,
        // because both are lateinit and would throw if read uninitialized.
        REPApp.appComponent.inject(this)

        // Every step below depends on the arguments written by newInstance.
        val args = arguments ?: return
        // Both reads fall back to an empty string when the key is missing or holds null.
        issueIdentifier = args.getString(TARGET_ISSUE_IDENTIFIER_KEY, "")
        issueDate = args.getString(TARGET_ISSUE_DATE_KEY) ?: ""
        val authStatus = args.getSerializable(AUTH_STATUS_KEY) as AuthStatus

        // Create the ViewModel instance
        authViewModel = ViewModelProvider(
            this, AuthViewModelFactory(issueIdentifier)
        )[AuthViewModel::class.java]

        // setStyle has to run before the dialog itself is created, which is why it sits in
        // onCreate. Tablets get AppTheme_Dialog and phones get FullScreenDialog.
        if (TabletUtils.isTablet(resources)) {
            setStyle(STYLE_NORMAL, R.style.AppTheme_Dialog)
        } else {
            setStyle(
                STYLE_NORMAL, R.style.FullScreenDialog
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the DialogFragment places the returned view itself.
        return inflater.inflate(R.layout.fragment_auth_dialog, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The subscription is null until a successful target issue has arrived, hence the safe
        // call.
        subscription?.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (ContextUtils.isAuthorized(view.context)) {
            // We're logged in but we need to pay, let the user know desired content is locked.
            Toast.makeText(context, R.string.not_authorized, Toast.LENGTH_SHORT)
                .show()
        } else {
            // We need to log in first, let the user know desired content is locked.
            getView()?.let { view ->
                Snackbar.make(
                    view, R.string.not_authorized, Snackbar.LENGTH_SHORT
                ).show()
            }

        }

        // These three views are hidden while a purchase is processing and shown again when it
        // fails.
        authDialogViews = listOf(
            view.findViewById<View>(R.id.issueImage),
            view.findViewById<View>(R.id.closeButton),
            view.findViewById<View>(R.id.infoLayout)
        )

        // initPurchaseButton hides the purchase button and shows the price spinner until the first
        // price text arrives.
        observeLoginState()
        observeTargetIssue()
        initPurchaseButton()

        // INVISIBLE rather than GONE, so the layout keeps its space when in-app purchases are
        // switched off by the boolean resource.
        view.findViewById<LinearLayout>(R.id.in_app_purchase_layout).visibility =
            if (!resources.getBoolean(R.bool.in_app_purchases)) View.INVISIBLE else View.VISIBLE

        // Set up purchase button
        val purchaseButton = view.findViewById<Button>(R.id.purchaseButton)
        purchaseButton.setOnClickListener { v: View -> this.onPurchaseClicked(v) }
        val closeButton = view.findViewById<ImageView>(R.id.closeButton)
        closeButton.setOnClickListener { v: View -> this.onCloseClicked(v) }
    }

    private fun onCloseClicked(v: View?) {
        dismiss();
    }

    fun setAuthDialogState(state: AuthDialogState) {
        // The state is not used by this dialog.
    }


    /**
     * Does nothing if the fragment is not attached. The purchase is keyed by issueDate, not by
     * issueIdentifier.
     */
    private fun startPurchase() {
        val activity = activity ?: return
        purchaseManager.purchase(activity, issueDate)
    }


    /**
     * Called when the user clicks on the purchase button.
     */
    private fun onPurchaseClicked(v: View) {
        startPurchase()
    }

    private fun observeLoginState() {
        // Observe loggedIn state
        authViewModel.isLoggedIn.observe(this
        ) { loggedIn: Boolean? -> this.updateLoginTexts(loggedIn) }

    }

    /**
     * A null login state is ignored. Each non-null value rewrites the texts and replaces the
     * button listener, so the listener always acts on the latest loggedIn value.
     */
    private fun updateLoginTexts(loggedIn: Boolean?) {
        if (loggedIn == null) {
            return
        }

        getView()?.findViewById<TextView>(R.id.authDialogTitle)
            ?.setText(getString(if (loggedIn) R.string.auth_logged_in_title else R.string.start_reading_header))
        getView()?.findViewById<TextView>(R.id.authDialogMessage)
            ?.setText(getString(if (loggedIn) R.string.auth_logged_in_message else R.string.login_explanation))

        // Direct login button
        val login = getView()?.findViewById<Button>(R.id.directLoginButton)
        if (login != null) {
            login.setText(getString(if (loggedIn) R.string.auth_logged_in_button else R.string.direct_login))
            // If the host is not a REPMainActivity, no flow starts, but the dialog is still
            // dismissed after 200 ms.
            login.setOnClickListener { v: View? ->
                val mainActivity = activity as? REPMainActivity
                if (mainActivity != null) {
                    if (loggedIn) {
                        mainActivity.startLoggedInFlow()
                    } else {
                        mainActivity.startLogin()
                    }
                }

                // Give the above activity a bit of time before we dismiss
                getView()?.findViewById<Button>(R.id.directLoginButton)
                    ?.postDelayed({ this.dismissDelayed() }, 200)
            }
        }
    }

    private fun dismissDelayed() {
        // The allowing-state-loss variant is used because this delayed callback may run after the
        // activity has saved its state, for example once the login flow has taken over the screen.
        dismissAllowingStateLoss();
    }

    private fun initPurchaseButton() {
        getView()?.findViewById<Button>(R.id.purchaseButton)?.setVisible(false)
        getView()?.findViewById<ProgressBar>(R.id.issuePriceProgressBar)?.setVisible(true)
        authViewModel.priceText.observe(
            this
        ) { priceText: String? -> this.updatePurchaseButtonText(priceText) }
        // The priceText observer is attached before the refresh is requested.
        purchaseManager.refresh();
    }

    /**
     * Each price emission swaps the spinner for the button. For example, priceText "2.99" gives
     * the seperate_issue text followed by " 2.99".
     */
    private fun updatePurchaseButtonText(priceText: String?) {
        getView()?.findViewById<Button>(R.id.purchaseButton)?.setVisible(true)
        getView()?.findViewById<ProgressBar>(R.id.issuePriceProgressBar)?.setVisible(false)
        getView()?.findViewById<Button>(R.id.purchaseButton)?.text =
            getString(R.string.seperate_issue) + " " + priceText
    }

    /**
     * Registers targetIssueObserver with the fragment as the lifecycle owner.
     */
    private fun observeTargetIssue() {
        // Observe issue state

        LiveDataUtils.observe<Resource<Issue>>(
            authViewModel.targetIssue, this,
            targetIssueObserver
        )
    }

    /**
     * The observer is kept as a property, so the same instance is handed to LiveDataUtils.observe.
     * Its lambda reads this only when it is called, after construction has finished.
     */
    private val targetIssueObserver = Observer<Resource<Issue>> { resource ->
        this.onTargetIssueChanged(
            resource
        )
    }

    private fun onTargetIssueChanged(resource: Resource<Issue>?) {
        if (resource != null) {
            handleTargetIssue(resource)
        }
    }

    /**
     * A Success binds the cover and starts listening for purchases. An Error hides the cover. Any
     * other kind of Resource is ignored.
     */
    private fun handleTargetIssue(resource: Resource<Issue>) {
        if (resource is Resource.Success<*>) {
            // A Success with null data still reaches bindIssueCover, which then loads a null image
            // URL.
            bindIssueCover(resource.data)
            resource.data?.let { subscribeToPurchase(it) }
        } else if (resource is Resource.Error<*>) {
            hideIssueImage()
        }
    }

    /**
     * The size sets the image's aspect ratio. A width of 600 and a height of 800 give "600:800",
     * so ConstraintLayout sizes the image at 3:4. This applies only when the image's layout params
     * are ConstraintLayout.LayoutParams.
     */
    private fun bindIssueCover(issue: Issue?) {
        if (issue != null) {
            val info = issue.platformInfo
            if (info != null) {
                val size = info.size
                if (size != null) {
                    val width = size.width
                    val height = size.height
                    val layoutParams = getView()?.findViewById<ImageView>(R.id.issueImage)?.getLayoutParams()

                    if (layoutParams is ConstraintLayout.LayoutParams) {
                        layoutParams.dimensionRatio = "$width:$height"
                    }
                }
            }
        }

        // A null issue passes a null URL to loadImage.
        val imageUrl = if (issue != null) issue.platformInfo.imageUrl else null
        val imageView = getView()?.findViewById<ImageView>(R.id.issueImage)
        if (imageView != null) {
            imageView.loadImage(imageUrl)
        }
    }

    private fun hideIssueImage() {
        getView()?.findViewById<ImageView>(R.id.issueImage)?.setVisible(false)

    }

    /**
     * Only onNext is handled, and each event is paired with the issue that was current when the
     * subscription was made.
     */
    private fun subscribeToPurchase(targetIssue: Issue) {
        subscription = purchaseManager.events.subscribe {
            onPurchaseEvent( targetIssue, it)
        }
    }

    /**
     * On Success, the purchased issue is selected by its platform identifier before the dialog
     * closes. On Error, the normal views come back and the processing spinner hides, and an error
     * dialog appears only if the user did not cancel. On Processing, the main views give way to
     * the spinner.
     */
    private fun onPurchaseEvent(targetIssue: Issue, event: PurchaseEvent) {
        if (event is PurchaseEvent.Success) {
            issueStateManager.selectIssue(targetIssue.platformInfo.identifier)
            dismiss()
        } else if (event is PurchaseEvent.Error) {
            authDialogViews.setVisibleAll(true)
            getView()?.findViewById<ProgressBar>(R.id.processingProgressbar)
                ?.setVisible(false)
            if (!event.isCancelled) {
                showErrorDialog(event.message, event.code)
            }
        } else if (event is PurchaseEvent.Processing) {
            authDialogViews.setVisibleAll(false)
            getView()?.findViewById<ProgressBar>(R.id.processingProgressbar)
                ?.setVisible(true)
        }
    }

    /**
     * Returns silently when the fragment is detached. A message "Failed" with code 3 is shown as
     * "Failed (3)".
     */
    private fun showErrorDialog(message : String, code : Int) {
        val ctx = context
        if (ctx == null) {
            return
        }

        AlertDialog.Builder(ctx).setTitle(getString(R.string.error_title))
            .setMessage(message + " (" + code + ")")
            .setPositiveButton(getString(R.string.ok)) { di: DialogInterface, i: Int ->
                this.onErrorDialogOk(
                    di, i
                )
            }
            .show()
    }

    /**
     * Confirming the error also closes this auth dialog.
     */
    private fun onErrorDialogOk(di: DialogInterface, i: Int) {
        dismiss();
    }

    /**
     * issueIdentifier and issueDate are set once in onCreate from the arguments.
     */
    private lateinit var issueIdentifier: String;

    private lateinit var issueDate: String;

    /**
     * Created in onCreate through AuthViewModelFactory, with this fragment as the owner.
     */
    private lateinit var authViewModel: AuthViewModel
    private var subscription: Disposable? = null
    /**
     * Assigned in onViewCreated, before any purchase event can reach onPurchaseEvent.
     */
    private lateinit var authDialogViews: List<View>

    /**
     * Both managers are filled by REPApp.appComponent.inject in onCreate.
     */
    @Inject
    lateinit var purchaseManager: PurchaseManager

    @Inject
    lateinit var issueStateManager: IssueStateManager

    companion object {
        val TAG: String = AuthDialogFragment::class.java.simpleName
        /**
         * The keys are prefixed with the class's simple name so they cannot collide with other
         * entries in the same Bundle.
         */
        private val TARGET_ISSUE_IDENTIFIER_KEY =
            AuthDialogFragment::class.java.simpleName + "_targetIssueIdentifier"
        private val TARGET_ISSUE_DATE_KEY = AuthDialogFragment::class.java.simpleName + "_targetIssueDateIdentifier"
        private val AUTH_STATUS_KEY =
            AuthDialogFragment::class.java.simpleName + "_authStatus"

        /**
         * Values travel in the arguments Bundle rather than a constructor, because Android
         * recreates fragments through the no-argument constructor and restores only their
         * arguments.
         */
        fun newInstance(
            targetIssueIdentifier: String, targetIssueDate: String, authStatus: AuthStatus
        ): AuthDialogFragment {
            val fragment = AuthDialogFragment()

            val args = Bundle()
            args.putString(TARGET_ISSUE_IDENTIFIER_KEY, targetIssueIdentifier)
            args.putString(TARGET_ISSUE_DATE_KEY, targetIssueDate)
            args.putSerializable(AUTH_STATUS_KEY, authStatus)
            fragment.arguments = args

            return fragment
        }

    }
}
