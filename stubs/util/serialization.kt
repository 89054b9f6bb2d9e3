// Stand-in for the host IDE's shared Json settings.
package fleet.util.serialization

import kotlinx.serialization.json.Json

val defaultJson: Json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
