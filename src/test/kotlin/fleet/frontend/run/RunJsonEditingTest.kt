/*
 * Tests editing support for run.json: completion, default values, problem checks and documentation
 * paths, each asked of the host for a text and a JSON path into it. editing builds a workspace
 * from FILES, makes bin/tool executable, registers "program" with a default for its program
 * property and "paths" with the PathTask schema, then opens run.json, settles and runs the body
 * with its address. config wraps configuration objects into the run.json shape.
 */
package fleet.frontend.run

import fleet.api.FileAddress
import fleet.frontend.run.api.schema.DeprecatedKind
import fleet.frontend.run.impl.config.RunConfigDefaultsProvider
import fleet.host.Host
import fleet.host.completion
import fleet.host.defaultValue
import fleet.host.documentationPaths
import fleet.host.problems
import fleet.protocol.run.RunAbsoluteExecutablePathKind
import fleet.protocol.run.RunRelativeDirectoryPathKind
import fleet.protocol.run.RunRelativeFilePathKind
import fleet.schema.common.api.ConfigZipper
import fleet.schema.common.api.get
import fleet.schema.common.api.toConfigZipper
import fleet.schema.protocol.ConfigSchema
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive

/** A task type whose properties are paths, as another plug-in would declare it. */
object PathTask : KSerializer<Unit> {
  /**
   * Each property carries a ConfigSchema of a path kind, which selects how completion and checks
   * treat it. Only script is required, so the completed skeleton for "paths" contains script but
   * none of the optional properties.
   */
  override val descriptor = buildClassSerialDescriptor("paths") {
    element<String>("script", listOf(ConfigSchema(RunRelativeFilePathKind::class)))
    element<String>("folder", listOf(ConfigSchema(RunRelativeDirectoryPathKind::class)), isOptional = true)
    element<String>("tool", listOf(ConfigSchema(RunAbsoluteExecutablePathKind::class)), isOptional = true)
    element<String>("old", listOf(ConfigSchema(DeprecatedKind::class)), isOptional = true)
  }

  /**
   * Only the descriptor is used here, as a schema; encoding and decoding both throw.
   */
  override fun serialize(encoder: Encoder, value: Unit) = throw UnsupportedOperationException()
  override fun deserialize(decoder: Decoder) = throw UnsupportedOperationException()
}

/**
 * bin/tool becomes executable and bin/data.txt stays plain, for the executable check. src is a
 * directory and .env a file, for the directory and file checks.
 */
private val FILES = arrayOf("run.json" to """{"configurations": [{"type": "program", "name": "a", "program": "x"}, {"type": "program", "name": "b", "program": "y"}]}""",
                            "src/main.sh" to "", "src/lib/util.sh" to "", "bin/tool" to "", "bin/data.txt" to "", ".env" to "")

private fun editing(block: Host.(FileAddress) -> Unit) = withHost(*FILES) { host ->
  host.path("bin/tool").toFile().setExecutable(true)
  // This default is why the completed "program" skeleton and defaultValue both give "echo".
  registerTaskType("program", defaults = mapOf("program" to JsonPrimitive("echo")))
  registerTaskType("paths", PathTask)
  host.open(host.path("run.json"))
  host.settle()
  host.block(FileAddress(host.path("run.json").toString()))
}

private fun config(vararg properties: String) = """{"configurations": [${properties.joinToString(", ")}]}"""

class RunJsonEditingTest {
  @Test
  fun `completion answers through the kind each provider is registered on`() = editing { file ->
    val ws = folder.toString()
    // In the raw strings, ${'$'}PR yields the literal text $PR, a partial macro to complete.
    val text = config("""{"type": "program", "name": "a", "program": "", "dependsOn": [""], "workingDir": "${'$'}PR", "environmentFile": ".e"}""",
                      """{"type": "paths", "name": "", "script": "src/", "folder": "s", "tool": "$ws/bin/"}""", """{"type": "program", "name": "c"}""")
    fun complete(vararg path: Any) = completion(file, text, listOf("configurations", *path))
    // The type ids come back in registration order.
    assertEquals(listOf("program", "paths"), complete(0, "type"))
    assertEquals(listOf("""{"type":"program","name":"","program":"echo"}""", """{"type":"paths","name":"","script":""}"""), complete(0))
    // An empty name is offered the configuration's type id.
    assertEquals(listOf("paths"), complete(1, "name"))
    // dependsOn offers the other configurations' names; "a" is the entry itself and the second's
    // name is empty, which leaves only "c".
    assertEquals(listOf("c"), complete(0, "dependsOn", 0))
    // "src/" lists the entries under src, both the directory and the file, while the directory
    // kind for "s" offers only src.
    assertEquals(listOf("src/lib", "src/main.sh"), complete(1, "script"))
    assertEquals(listOf("src"), complete(1, "folder"))
    // Only bin/tool is offered, since bin/data.txt is not executable.
    assertEquals(listOf("$ws/bin/tool"), complete(1, "tool"))
    assertEquals(listOf("\$PROJECT_DIR\$"), complete(0, "workingDir"))
    assertEquals(listOf("\$PROJECT_DIR\$/src"), completion(file, text.replace("${'$'}PR", "${'$'}PROJECT_DIR${'$'}/s"), listOf("configurations", 0, "workingDir")))
    // After the bare macro, only directories follow, so .env is left out.
    assertEquals(listOf("\$PROJECT_DIR\$/bin", "\$PROJECT_DIR\$/src"), completion(file, text.replace("${'$'}PR", "${'$'}PROJECT_DIR${'$'}"), listOf("configurations", 0, "workingDir")))
    assertEquals(listOf(".env"), complete(0, "environmentFile"))
    assertEquals(JsonPrimitive("echo"), (defaultValue(file, text, listOf("configurations", 0, "program")) as ConfigZipper.Value).json)
    val unknownType = Json.parseToJsonElement("""{"type": "gradle", "program": 1}""").toConfigZipper(null)["program"]!!
    // A configuration of an unregistered type gets no default value.
    assertNull(RunConfigDefaultsProvider.provideDefaultValue(unknownType))
  }

  @Test
  fun `checks report wrong paths, names and dependencies, and deprecated properties`() = editing { file ->
    assertEquals(emptyList(), problems(file, config(
      """{"type": "paths", "name": "a", "script": "src/main.sh", "folder": "src", "tool": "$folder/bin/tool", "workingDir": "${'$'}PROJECT_DIR${'$'}/src", "environmentFile": ".env"}""",
      """{"type": "program", "name": "b", "program": "x", "dependsOn": ["a"]}""")))
    // Problems are listed per configuration in property order. A blank name counts as empty, "old"
    // is reported whatever its value, and the duplicate "b" is flagged on both configurations that
    // use it.
    assertEquals(listOf(
      "configurations/0/name: The name is empty", "configurations/0/script: 'nope.sh' does not exist", "configurations/0/folder: 'src/main.sh' is not a directory",
      "configurations/0/tool: '$folder/bin/data.txt' cannot be executed", "configurations/0/old: 'old' is deprecated",
      "configurations/0/workingDir: '${'$'}PROJECT_DIR${'$'}/.env' is not a directory", "configurations/0/environmentFile: 'src' is not a file",
      "configurations/1/name: Another configuration is named 'b'", "configurations/1/dependsOn: 'b' cannot depend on itself",
      "configurations/1/dependsOn: No configuration is named 'z'", "configurations/2/name: Another configuration is named 'b'"),
      problems(file, config(
        """{"type": "paths", "name": " ", "script": "nope.sh", "folder": "src/main.sh", "tool": "$folder/bin/data.txt", "old": "1", "workingDir": "${'$'}PROJECT_DIR${'$'}/.env", "environmentFile": "src"}""",
        """{"type": "program", "name": "b", "program": "x", "dependsOn": ["b", "z"]}""", """{"type": "program", "name": "b", "program": "x"}""")))
  }

  @Test
  fun `documentation paths lead from the configuration type to the property`() = editing { file ->
    val text = config("""{"type": "program", "name": "a", "environment": {"K": "v"}}""", """{"type": " ", "name": "b"}""")
    // The type-specific path comes before the wildcard one.
    assertEquals(listOf("runConfigurations/program/name", "runConfigurations/*/name"), documentationPaths(file, text, listOf("configurations", 0, "name")))
    // A blank type matches no task type, so only the wildcard path is returned.
    assertEquals(listOf("runConfigurations/*"), documentationPaths(file, text, listOf("configurations", 1, "type")))
    // The configurations array itself has no documentation path.
    assertEquals(emptyList(), documentationPaths(file, text, listOf("configurations")))
  }
}
