/*
 * Supplies the three onboarding pages at fixed positions 0 to 2, each an OnboardingFragment built
 * for its own layout. getCount and the when branches must stay in step.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page.
 */
package onboarding

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import nl.tmg.magazineapp.vrouwglossy.R

class OnboardingPagerAdapter(
    fragmentManager: FragmentManager
) : FragmentPagerAdapter(
    fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {


    override fun getItem(
        position: Int
    ): Fragment = when (position) {
        0 -> OnboardingFragment.newInstance(
            R.layout.fragment_onboarding_moving
        )
        1 -> OnboardingFragment.newInstance(
            R.layout.fragment_onboarding_login
        )
        2 -> OnboardingFragment.newInstance(
            R.layout.fragment_onboarding_newspaper
        )
        else -> throw IllegalArgumentException(
            "this adapter should not have this item"
        )
    }


    /**
     * Must match the branches of getItem; a higher count would reach the else branch and throw.
     */
    override fun getCount() = 3


}
