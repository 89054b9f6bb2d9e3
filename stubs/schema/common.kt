// Stand-in for the host IDE's schema engine: a zipper over a JSON tree.
package fleet.schema.common.api

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

sealed class ConfigZipper(val parent: ConfigZipper?) {
  abstract val children: kotlin.collections.List<ConfigZipper>

  fun childAt(index: Int): ConfigZipper? = children.getOrNull(index)

  class Map(val json: JsonObject, parent: ConfigZipper?) : ConfigZipper(parent) {
    override val children by lazy { json.entries.map { Entry(it.key, it.value, this) } }

    class Entry(key: String, value: JsonElement, parent: ConfigZipper?) : ConfigZipper(parent) {
      override val children by lazy { listOf(Value(JsonPrimitive(key), this), value.toConfigZipper(this)) }
    }
  }

  class List(val json: JsonArray, parent: ConfigZipper?) : ConfigZipper(parent) {
    override val children by lazy { json.map { it.toConfigZipper(this) } }
  }

  class Value(val json: JsonPrimitive, parent: ConfigZipper?) : ConfigZipper(parent) {
    override val children: kotlin.collections.List<ConfigZipper> get() = emptyList()
  }
}

fun JsonElement.toConfigZipper(parent: ConfigZipper?): ConfigZipper = when (this) {
  is JsonObject -> ConfigZipper.Map(this, parent)
  is JsonArray -> ConfigZipper.List(this, parent)
  is JsonPrimitive -> ConfigZipper.Value(this, parent)
}

val ConfigZipper.Map.Entry.key: ConfigZipper? get() = childAt(0)

fun ConfigZipper.asString(): String? = (this as? ConfigZipper.Value)?.json?.takeIf { it.isString }?.content

operator fun ConfigZipper.get(key: String): ConfigZipper? =
  (this as? ConfigZipper.Map)?.children?.firstOrNull { (it as ConfigZipper.Map.Entry).key?.asString() == key }?.childAt(1)

/** This node, then its parent, up to the root. */
fun ConfigZipper.ancestors(): Sequence<ConfigZipper> = generateSequence(this) { it.parent }
