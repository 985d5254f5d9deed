/*
 * The user counts as signed in exactly when any token string is stored in the private session
 * preferences, whatever its value.
 */
package util

import android.content.Context
import android.content.SharedPreferences

object ContextUtils {

    const val SESSION_TOKEN = "token"

    /** Where the session token from the sign-in service is stored. */
    fun session(context: Context): SharedPreferences =
        context.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun isAuthorized(context: Context): Boolean =
        session(context).getString(SESSION_TOKEN, null) != null
}
