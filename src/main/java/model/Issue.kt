/*
 * Gson maps catalogue JSON onto these classes, and imageUrl and size are null when the entry
 * leaves them out.
 */
package model

/** An issue as the catalogue describes it in JSON. */
data class Issue(val platformInfo: PlatformInfo) {

    data class PlatformInfo(val identifier: String, val imageUrl: String?, val size: Size?)

    data class Size(val width: Int, val height: Int)
}
