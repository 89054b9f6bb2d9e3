// Stand-in for the host IDE's run-config reader.
package fleet.common.run.impl.config

import fleet.util.CancellationToken
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/** The text parsed as a JSON object; null when it is not one. */
fun readFleetJsonRunConfiguration(text: CharSequence, cancellationToken: CancellationToken): JsonObject? {
  cancellationToken.checkCancelled()
  return runCatching { Json.parseToJsonElement(text.toString()) as? JsonObject }.getOrNull()
}
