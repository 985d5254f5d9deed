/*
 * Forwards to LiveData.observe, so the observer runs only while the owner is at least started.
 */
package util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

object LiveDataUtils {

    fun <T> observe(liveData: LiveData<T>, owner: LifecycleOwner, observer: Observer<T>) {
        liveData.observe(owner, observer)
    }
}
