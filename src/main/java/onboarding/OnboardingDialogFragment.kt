/*
 * Shows the onboarding flow in a dialog that holds a ViewPager of three pages from
 * OnboardingPagerAdapter, with a dots indicator and a close button. It implements
 * OnboardingNavigator, so the page fragments, which look it up as their parent fragment, can move
 * the pager forward or send the user to the store listing. The pager is bound in onViewCreated, so
 * nextPage only works after that has run.
 */
package onboarding

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

import nl.tmg.magazineapp.vrouwglossy.R

class OnboardingDialogFragment :
    DialogFragment(),
    OnboardingNavigator {


    private lateinit var viewPager: ViewPager


    private val viewCache =
        mutableMapOf<Int, View?>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Touching outside the dialog does not dismiss it, so the close button or openStore has to
        // end the flow.
        requireDialog().setCanceledOnTouchOutside(
            false
        )
        // Sizes the window to its content and swaps the default frame for a transparent
        // background, so only the inflated layout is visible.
        requireDialog().window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        requireDialog().window?.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        // attachToRoot is false because the dialog attaches the returned view itself.
        return inflater.inflate(
            R.layout
                .dialog_fragment_onboarding,
            container,
            /*attachToRoot*/ false
        )
    }


    override fun nextPage() {
        // Moves forward by one page; ViewPager keeps the index within its item count, so on the
        // last page (index 2) the pager stays where it is.
        viewPager.currentItem =
            viewPager.currentItem + 1
    }


    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view, savedInstanceState
        )
        // viewPager is lateinit, so calling nextPage before this assignment throws.
        viewPager = view.findViewById(
            R.id.onboarding_view_pager
        )
        // childFragmentManager makes the pages children of this dialog, which is what lets each
        // page's parentFragment resolve to this navigator.
        viewPager.adapter =
            OnboardingPagerAdapter(
                childFragmentManager
            )
        // The dots take their count and selected position from the pager, so they must be bound
        // after the adapter is set.
        view.findViewById<DotsIndicator>(R.id
            .onboarding_indicator).setViewPager(
                viewPager
            )
        view.findViewById<ImageView>(R.id
            .onboarding_nav_close)
            .setOnClickListener {
                onCloseClick(
                    this
                )
            }
    }


    /**
     * Tries the store app's market scheme first; when no activity handles it, the
     * ActivityNotFoundException falls back to the web listing for the same id. If the fallback has
     * no handler either, that exception propagates and dismiss is never reached.
     */
    override fun openStore() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "market://details?id=" +
                                "com.example.newsapp"
                    )
                )
            )
        } catch (exception:
                ActivityNotFoundException
        ) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "https://play.google" +
                                ".com/store" +
                                "/apps/details" +
                                "?id=" +
                                "com.example.newsapp"
                    )
                )
            )
        }
        // The dialog closes once the store has been launched.
        dismiss()
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


    private fun clearViewCache() = viewCache.clear()


    private fun onCloseClick(
        fragment: OnboardingDialogFragment
    ) {
        fragment.dismiss()
    }


}
