/*
 * Hands each AuthViewModel its issue identifier, since ViewModelProvider cannot pass constructor
 * arguments itself.
 */
package auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AuthViewModelFactory(private val issueIdentifier: String) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = AuthViewModel(issueIdentifier) as T
}
