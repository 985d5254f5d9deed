/*
 * Opens the issue paywall by launching REPMainActivity with both issue extras under Robolectric,
 * then checks the dialog's views after each step. Catalogue requests go over real HTTP to a Python
 * server started once for the class, so the issue arrives on another thread and must be polled
 * for. Billing answers are posted to the paused main looper and land only when a test idles it.
 */
package auth

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import billing.BillingService
import java.io.File
import java.time.Duration
import nl.tmg.magazineapp.vrouwglossy.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import pinch.telegraafreader.ui.main.REPMainActivity
import util.ContextUtils

@RunWith(RobolectricTestRunner::class)
class AuthDialogFragmentTest {

    private lateinit var activity: REPMainActivity
    private lateinit var dialog: AuthDialogFragment

    /**
     * setup drives the activity to resumed and runs the queued show transaction, so the dialog can
     * be found by its tag. A signed-in test first commits a token (any string will do), so
     * isAuthorized is already true in onCreate and the dialog opens as AUTHORIZED.
     */
    private fun open(identifier: String = "issue-2026-50", signedIn: Boolean = false) {
        if (signedIn) {
            ContextUtils.session(RuntimeEnvironment.getApplication()).edit().putString(ContextUtils.SESSION_TOKEN, "t").commit()
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), REPMainActivity::class.java)
            .putExtra(REPMainActivity.EXTRA_ISSUE_IDENTIFIER, identifier)
            .putExtra(REPMainActivity.EXTRA_ISSUE_DATE, "2026-12-16")
        activity = Robolectric.buildActivity(REPMainActivity::class.java, intent).setup().get()
        dialog = activity.supportFragmentManager.findFragmentByTag(AuthDialogFragment.TAG) as AuthDialogFragment
    }

    private fun <T : View> view(id: Int): T = dialog.requireView().findViewById(id)

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** The catalogue and Glide answer on other threads. */
    private fun await(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    private fun clickAndIdle(id: Int) {
        view<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The cover's ratio is set once the issue has loaded, which is when purchases are followed. */
    private fun awaitIssue() =
        await { (view<ImageView>(R.id.issueImage).layoutParams as ConstraintLayout.LayoutParams).dimensionRatio == "300:400" }

    @Test
    fun signedOutGetsSnackbarAndSignedOutTexts() {
        open()
        assertEquals(R.style.FullScreenDialog, dialog.theme)
        val snackbar = dialog.requireDialog().findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.not_authorized), snackbar.text.toString())
        assertEquals(activity.getString(R.string.start_reading_header), text(R.id.authDialogTitle))
        assertEquals(activity.getString(R.string.login_explanation), text(R.id.authDialogMessage))
        assertEquals(activity.getString(R.string.direct_login), text(R.id.directLoginButton))
        assertEquals(View.VISIBLE, view<View>(R.id.in_app_purchase_layout).visibility)
    }

    @Test
    fun signedInGetsToastAndSignedInTexts() {
        open(signedIn = true)
        assertEquals(activity.getString(R.string.not_authorized), ShadowToast.getTextOfLatestToast())
        assertEquals(activity.getString(R.string.auth_logged_in_title), text(R.id.authDialogTitle))
        assertEquals(activity.getString(R.string.auth_logged_in_message), text(R.id.authDialogMessage))
        assertEquals(activity.getString(R.string.auth_logged_in_button), text(R.id.directLoginButton))
    }

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletGetsTheDialogTheme() {
        open()
        assertEquals(R.style.AppTheme_Dialog, dialog.theme)
    }

    @Test
    fun coverTakesTheIssuesRatioAndImage() {
        open()
        awaitIssue()
        await { view<ImageView>(R.id.issueImage).drawable != null }
    }

    @Test
    fun unknownIssueHidesTheCover() {
        open("no-such-issue")
        await { view<View>(R.id.issueImage).visibility == View.GONE }
    }

    @Test
    fun loginButtonSignsInThenClosesAfter200ms() {
        open()
        clickAndIdle(R.id.directLoginButton)
        assertTrue(ContextUtils.isAuthorized(activity))
        assertTrue(dialog.isAdded)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(dialog.isAdded)
    }

    @Test
    fun loginButtonOpensTheSubscriptionPageWhenSignedIn() {
        open(signedIn = true)
        clickAndIdle(R.id.directLoginButton)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(activity.getString(R.string.subscription_url), started.dataString)
    }

    @Test
    fun closeButtonDismisses() {
        open()
        clickAndIdle(R.id.closeButton)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun priceReplacesTheSpinner() {
        open()
        assertEquals(activity.getString(R.string.seperate_issue) + " € 2,99", text(R.id.purchaseButton))
        assertEquals(View.VISIBLE, view<View>(R.id.purchaseButton).visibility)
        assertEquals(View.GONE, view<View>(R.id.issuePriceProgressBar).visibility)
    }

    @Test
    fun unpaidPurchaseShowsTheErrorWhoseOkCloses() {
        open()
        awaitIssue()
        view<View>(R.id.purchaseButton).performClick()
        assertEquals(View.GONE, view<View>(R.id.infoLayout).visibility)
        assertEquals(View.VISIBLE, view<View>(R.id.processingProgressbar).visibility)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, view<View>(R.id.infoLayout).visibility)
        assertEquals(View.GONE, view<View>(R.id.processingProgressbar).visibility)
        val error = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(error.findViewById<TextView>(android.R.id.message)!!.text.endsWith(" (${BillingService.ERROR})"))
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun cancelledPurchaseShowsNoError() {
        open()
        awaitIssue()
        BillingService.answerNextPurchase(BillingService.USER_CANCELED)
        clickAndIdle(R.id.purchaseButton)
        assertEquals(View.VISIBLE, view<View>(R.id.infoLayout).visibility)
        assertSame(dialog.dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun paidPurchaseSelectsTheIssueAndCloses() {
        open()
        awaitIssue()
        BillingService.answerNextPurchase(BillingService.OK)
        clickAndIdle(R.id.purchaseButton)
        assertEquals("issue-2026-50", dialog.issueStateManager.selectedIssue)
        assertFalse(dialog.isAdded)
    }

    companion object {
        private lateinit var catalogue: Process

        /** Serves the catalogue replacement where the catalogue_url setting points. */
        @BeforeClass
        @JvmStatic
        fun startCatalogue() {
            // Needs python3 on the path. It serves stubs/catalogue, relative to the working
            // directory, on loopback port 8765. It logs to target/catalogue.log, whose folder must
            // already exist or start throws.
            catalogue = ProcessBuilder("python3", "-m", "http.server", "8765", "--bind", "127.0.0.1", "-d", "stubs/catalogue")
                .redirectErrorStream(true).redirectOutput(File("target/catalogue.log")).start()
            // Waits up to about 10 seconds for the port to accept a connection. If it never does,
            // setup carries on and the issue-loading tests time out in await.
            repeat(100) {
                if (runCatching { java.net.Socket("localhost", 8765).close() }.isSuccess) return
                Thread.sleep(100)
            }
        }

        @AfterClass
        @JvmStatic
        fun stopCatalogue() {
            catalogue.destroy()
        }
    }
}
