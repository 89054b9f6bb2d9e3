/*
 * Maps a JSON-encoded UID to a test tree path through the entity that carries that UID.
 */
package fleet.frontend.run.impl.test.view

import fleet.common.run.api.output.EntityWithOutput
import fleet.kernel.byUidOrNull
import fleet.util.UID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import noria.model.components.TreePath

class JsonToTestTreePath(val serializer: KSerializer<UID>) : Function1<JsonElement, TreePath?> {
  override fun invoke(json: JsonElement): TreePath? {
    val uid = Json.decodeFromJsonElement(serializer, json)
    // Returns null when no entity with output has this UID; malformed JSON throws while decoding
    // instead.
    return byUidOrNull<EntityWithOutput>(uid)?.let(::toTestTreePath)
  }
}
