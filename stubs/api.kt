// Stand-in for the host IDE's workspace API types.
package fleet.api

import kotlinx.serialization.Serializable

@Serializable
data class FileAddress(val path: String)
