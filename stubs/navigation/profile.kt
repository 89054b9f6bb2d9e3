// Stand-in for the host IDE's terminal profile type.
package fleet.navigation.frontend.api

import kotlinx.serialization.Serializable

@Serializable
data class Profile(val name: String)
