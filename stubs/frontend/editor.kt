// Stand-in for the host IDE's editor settings keys.
package fleet.frontend.editor

import fleet.common.settings.SettingsKey
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

object EditorRenderingSettingsKeys {
  val fontFamily = SettingsKey("editor.fontFamily", String.serializer()) { "JetBrains Mono" }
  val fontSize = SettingsKey("editor.fontSize", Float.serializer()) { 13f }
  val lineSpacing = SettingsKey("editor.lineSpacing", Float.serializer()) { 1.2f }
}

object FontFeaturesSetting {
  @Serializable
  data class List(val features: kotlin.collections.List<String>)
}
