/*
 * A smallest width of 600dp or more, the sw600dp bucket, counts as a tablet.
 */
package util

import android.content.res.Resources

object TabletUtils {

    fun isTablet(resources: Resources): Boolean = resources.configuration.smallestScreenWidthDp >= 600
}
