/*
 * Shows one onboarding page, inflating whatever layout id its arguments carry and wiring whichever
 * of three known buttons that layout contains. Both continue controls call nextPage and the news
 * app button calls openStore, each through the parent fragment cast to OnboardingNavigator. It has
 * to be created through newInstance and added as a child of a navigator fragment.
 */
package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton

import nl.tmg.magazineapp.vrouwglossy.R

class OnboardingFragment :
    Fragment() {


    private val viewCache =
        mutableMapOf<Int, View?>()


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // A missing bundle reaches the throw, but a bundle without the key yields 0 rather than
        // null, which then fails inside inflate.
        val layoutId = arguments?.getInt(
            "OnboardingLayoutExtra"
        ) ?: throw IllegalArgumentException(
            "this fragment should be provided with a layout id"
        )
        return inflater.inflate(
            layoutId, container, /*attachToRoot*/ false
        )
    }


    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view, savedInstanceState
        )
        // Throws ClassCastException if there is no parent fragment or the parent is not a
        // navigator; the cast is done once and shared by all three listeners.
        val navigator = parentFragment as
            OnboardingNavigator
        // Each lookup is nullable because a page layout may lack this button, in which case no
        // listener is set.
        view.findViewById<TextView?>(
            R.id.onboarding_button_continue
        )?.setOnClickListener(
            View.OnClickListener {
                onContinueClick(
                    navigator, it
                )
            }
        )
        view.findViewById<ImageView?>(R.id
            .onboarding_button_continue_image)
            ?.setOnClickListener(
                View.OnClickListener {
                    onContinueImageClick(
                        navigator, it
                    )
                }
            )
        view.findViewById<MaterialButton?>(R.id
            .onboarding_news_app_button)
            ?.setOnClickListener(
                View.OnClickListener {
                    onNewsAppClick(
                        navigator, it
                    )
                }
            )
    }


    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


    private fun clearViewCache() = viewCache.clear()


    private fun onContinueClick(
        navigator: OnboardingNavigator,
        view: View
    ) {
        navigator.nextPage()
    }


    private fun onContinueImageClick(
        navigator: OnboardingNavigator,
        view: View
    ) {
        navigator.nextPage()
    }


    private fun onNewsAppClick(
        navigator: OnboardingNavigator,
        view: View
    ) {
        navigator.openStore()
    }


    companion object {


        /**
         * Stores the layout id under the key that onCreateView reads, so a recreated fragment
         * keeps its page.
         */
        fun newInstance(
            layoutId: Int
        ): OnboardingFragment {
            val fragment =
                OnboardingFragment()
            val arguments = Bundle()
            arguments.putInt(
                "OnboardingLayoutExtra",
                layoutId
            )
            fragment.arguments = arguments
            return fragment
        }


    }


}
