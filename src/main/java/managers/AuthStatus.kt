/*
 * The two-valued sign-in state, which REPMainActivity derives from the stored session token.
 */
package managers

enum class AuthStatus { AUTHORIZED, NOT_AUTHORIZED }
