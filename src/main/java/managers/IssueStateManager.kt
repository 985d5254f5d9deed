/*
 * An app-wide singleton holding the last selected issue identifier, which stays null until
 * selectIssue is called.
 */
package managers

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class IssueStateManager @Inject constructor() {

    var selectedIssue: String? = null
        private set

    fun selectIssue(identifier: String) {
        selectedIssue = identifier
    }
}
