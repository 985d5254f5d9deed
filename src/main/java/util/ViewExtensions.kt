/*
 * Hidden views are set to GONE, so they take no layout space. Glide ties each image load to the
 * lifecycle of the view's host.
 */
package util

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun List<View>.setVisibleAll(visible: Boolean) = forEach { it.setVisible(visible) }

fun ImageView.loadImage(url: String?) {
    Glide.with(this).load(url).into(this)
}
