/*
 * Encodes a UID as JSON for the saved test tree state, which JsonToTestTreePath decodes through
 * the same UID serializer.
 */
package fleet.frontend.run.impl.test.view

import fleet.util.UID
import fleet.util.serialization.defaultJson
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonElement

class UidToJson(val serializer: KSerializer<UID>) : Function1<UID, JsonElement> {
  /**
   * Encodes with the shared defaultJson configuration.
   */
  override fun invoke(uid: UID): JsonElement = defaultJson.encodeToJsonElement(serializer, uid)
}
