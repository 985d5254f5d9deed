/*
 * Covers the onboarding tour that REPMainActivity opens when it is started without issue extras.
 * The activity, dialog and pager are built as property initializers, which JUnit runs again for
 * each test, so every test starts on page one of a shown dialog.
 */
package onboarding

import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.widgets.ResourceIdHolder
import nl.tmg.magazineapp.vrouwglossy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pinch.telegraafreader.ui.main.REPMainActivity

@RunWith(RobolectricTestRunner::class)
class OnboardingDialogFragmentTest {

    private val activity = Robolectric.buildActivity(REPMainActivity::class.java).setup().get()
    private val dialog = activity.supportFragmentManager.findFragmentByTag("onboarding") as OnboardingDialogFragment
    private val pager = dialog.requireView().findViewById<ViewPager>(R.id.onboarding_view_pager)

    /**
     * Looks the button up inside the pager, so it must sit on a page the pager currently holds;
     * idling then runs the page change or the dismissal.
     */
    private fun click(id: Int) {
        pager.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun plainStartShowsTheTourThatPagesOnAndCloses() {
        assertTrue(dialog.requireDialog().isShowing)
        assertFalse(shadowOf(dialog.requireDialog()).isCancelableOnTouchOutside)
        click(R.id.onboarding_button_continue)
        assertEquals(1, pager.currentItem)
        click(R.id.onboarding_button_continue_image)
        assertEquals(2, pager.currentItem)
        dialog.requireView().findViewById<View>(R.id.onboarding_nav_close).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun newsAppButtonOpensTheStoreAndCloses() {
        // Jumping straight to page three makes its news app button present without paging through
        // the tour.
        pager.currentItem = 2
        click(R.id.onboarding_news_app_button)
        // By default Robolectric starts intents without checking that anything handles them, so
        // the market link is taken.
        assertEquals("market", shadowOf(activity).nextStartedActivity.data!!.scheme)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun newsAppButtonFallsBackToTheWebStore() {
        // With checking on, an intent that no activity handles fails, and only https VIEW links
        // resolve here, so the button has to fall back to the web link.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(activity.packageManager).addIntentFilterForActivity(
            activity.componentName, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("https") })
        pager.currentItem = 2
        click(R.id.onboarding_news_app_button)
        assertEquals("https", shadowOf(activity).nextStartedActivity.data!!.scheme)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun resourceIdHolderHoldsTheAppsId() {
        // The holder's id must be this app's own R.id, and it is checked both by entry name and by
        // value.
        assertEquals("nav_postbox_text", activity.resources.getResourceEntryName(ResourceIdHolder.resId))
        assertEquals(R.id.nav_postbox_text, ResourceIdHolder.resId)
    }
}
