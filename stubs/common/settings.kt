// Stand-in for the host IDE's settings: keys, and a settings file read and written as JSON.
package fleet.common.settings

import java.nio.file.Path
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

class SettingsKey<T>(val id: String, val serializer: KSerializer<T>, val annotations: List<Annotation> = emptyList(), private val default: () -> T) {
  val defaultValue: T get() = default()
  override fun toString(): String = id
}

private val json = Json { prettyPrint = true; ignoreUnknownKeys = true }

class SettingsFileLocation(val file: Path) {
  fun read(): JsonObject = if (file.exists()) Json.parseToJsonElement(file.readText()).jsonObject else JsonObject(emptyMap())

  fun <T> get(key: SettingsKey<T>): T = read()[key.id]?.let { json.decodeFromJsonElement(key.serializer, it) } ?: key.defaultValue

  fun <T> set(key: SettingsKey<T>, value: T) {
    file.writeText(json.encodeToString(JsonObject.serializer(), JsonObject(read() + (key.id to json.encodeToJsonElement(key.serializer, value)))))
  }
}

fun <T> SettingsFileLocation.querySettingsInLocation(key: SettingsKey<List<T>>): List<T> = get(key)
