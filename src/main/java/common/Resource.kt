/*
 * A loaded value: Success carries the data, and Error carries null.
 */
package common

sealed class Resource<T>(val data: T?) {

    class Success<T>(data: T) : Resource<T>(data)

    class Error<T> : Resource<T>(null)
}
