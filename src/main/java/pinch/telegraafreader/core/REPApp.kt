/*
 * Creates the shared Dagger component on startup; appComponent is lateinit, so any inject call
 * before onCreate fails.
 */
package pinch.telegraafreader.core

import android.app.Application

class REPApp : Application() {

    override fun onCreate() {
        super.onCreate()
        appComponent = DaggerAppComponent.factory().create(this)
    }

    companion object {
        lateinit var appComponent: AppComponent
    }
}
