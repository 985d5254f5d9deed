/*
 * A Dagger singleton component that fills the @Inject fields of the auth dialog and its view
 * model. Its factory takes the Context that those fields receive, and singletons such as
 * PurchaseManager are shared through it.
 */
package pinch.telegraafreader.core

import android.content.Context
import auth.AuthDialogFragment
import auth.AuthViewModel
import dagger.BindsInstance
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component
interface AppComponent {

    fun inject(fragment: AuthDialogFragment)

    fun inject(viewModel: AuthViewModel)

    @Component.Factory
    interface Factory {
        // The application context, for what reads settings and the stored session.
        fun create(@BindsInstance context: Context): AppComponent
    }
}
