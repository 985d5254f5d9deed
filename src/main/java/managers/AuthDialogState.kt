/*
 * An enum type that declares no constants.
 */
package managers

enum class AuthDialogState
