package fleet.plugins.localHistory.frontend

import kotlinx.serialization.Serializable

/**
 * The id of one git object, as git prints it.
 */
@Serializable
data class GitHash(val sha: String)
