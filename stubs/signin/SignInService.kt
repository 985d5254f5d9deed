// Stand-in for the sign-in service, which can't be had here: it signs the user in at once and hands
// back a new session token.
package signin

import java.util.UUID

object SignInService {

    fun signIn(): String = UUID.randomUUID().toString()
}
