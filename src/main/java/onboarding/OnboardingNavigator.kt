/*
 * Lets onboarding pages ask their host to advance or open the store.
 */
package onboarding

interface OnboardingNavigator {


    fun nextPage()


    fun openStore()


}
