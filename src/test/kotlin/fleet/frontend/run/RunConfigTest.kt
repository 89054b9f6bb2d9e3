/*
 * Tests how run configuration support reacts to task type registrations and run.json documents,
 * through a test host that each test drives with registerTaskType, open, edit and settle. Each
 * change is followed by settle before asserting, so the checks see state after the host has
 * processed it. RUN_JSON holds one valid configuration followed by three broken ones, and their
 * order fixes the order of the reasons asserted below.
 */
package fleet.frontend.run

import fleet.api.FileAddress
import fleet.frontend.run.impl.config.BrokenDocumentConfigEntry
import fleet.frontend.run.impl.config.DocumentConfigEntryEntity
import fleet.frontend.run.impl.config.RunConfigSchemaEntity
import fleet.kernel.change
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.elementNames
import noria.model.ActionContext

/**
 * In order: "hello" is complete, "no program" lacks its program property, "build" uses the
 * unregistered type gradle, and "untyped" has no type.
 */
private const val RUN_JSON = """{"configurations": [
  {"type": "program", "name": "hello", "program": "echo"},
  {"type": "program", "name": "no program"},
  {"type": "gradle", "name": "build"},
  {"name": "untyped"}
]}"""

class RunConfigTest {
  @Test
  fun `start registers entity types, schema, settings and runs the workers`() = withHost { host ->
    assertEquals(22, host.settings.single().settings.size)
    registerTaskType("program")
    host.settle()
    assertNotNull(RunConfigSchemaEntity.singleOrNull()?.descriptorHolder?.descriptor)
  }

  @Test
  fun `the database refuses entity types no provider handed in`() {
    // With the database reset and no host started, no provider has handed in entity types, so
    // registering must throw.
    fleet.kernel.Db.reset()
    assertFailsWith<IllegalArgumentException> { registerTaskType("program") }
  }

  @Test
  fun `one descriptor of all task types is served for run config files only`() = withHost { host ->
    registerTaskType("program")
    registerTaskType("other")
    host.settle()
    val descriptor = assertNotNull(host.descriptor(FileAddress(host.path("run.json").toString())))
    // The nested indices reach the element whose names are the task type ids.
    val cases = descriptor.getElementDescriptor(1).getElementDescriptor(0).getElementDescriptor(1)
    // The case names come out sorted, "other" before "program", even though "program" was
    // registered first.
    assertEquals(listOf("other", "program"), cases.elementNames.toList())
    assertTrue("program" in cases.getElementDescriptor(1).elementNames)
    // Only run config files get the descriptor; settings.json gets none.
    assertNull(host.descriptor(FileAddress(host.path("settings.json").toString())))
  }

  @Test
  fun `a document's configurations become entries and broken entries`() = withHost("run.json" to RUN_JSON) { host ->
    registerTaskType("program")
    host.open(host.path("run.json"))
    host.settle()
    // The name is a JsonElement whose string form is quoted, so the quotes are trimmed before
    // comparing.
    assertEquals(listOf("hello"), DocumentConfigEntryEntity.all().map { it.configuration["name"].toString().trim('"') })
    assertEquals(
      listOf("Missing required properties: program", "Unknown configuration type 'gradle'", "Missing configuration type"),
      BrokenDocumentConfigEntry.all().map { it.reason })
  }

  @Test
  fun `a document opened before its task type is committed once the type is registered`() = withHost("run.json" to RUN_JSON) { host ->
    host.open(host.path("run.json"))
    host.settle()
    // Before any task type exists, the document yields neither entries nor broken entries, not
    // even the one reporting an unknown type.
    assertTrue(DocumentConfigEntryEntity.all().isEmpty() && BrokenDocumentConfigEntry.all().isEmpty())
    registerTaskType("program")
    host.settle()
    assertEquals(1, DocumentConfigEntryEntity.all().size)
  }

  @Test
  fun `a changed text is committed again and a text that is no object commits nothing`() = withHost("run.json" to RUN_JSON) { host ->
    registerTaskType("program")
    val document = host.open(host.path("run.json"))
    host.settle()
    host.edit(document, """{"configurations": [{"type": "program", "name": "new", "program": "ls"}]}""")
    host.settle()
    assertEquals(listOf("new"), DocumentConfigEntryEntity.all().map { it.configuration["name"].toString().trim('"') })
    assertTrue(BrokenDocumentConfigEntry.all().isEmpty())
    // A top-level array is not an object, so nothing is committed and the entry "new" from the
    // previous text stays.
    host.edit(document, """[{"type": "program"}]""")
    host.settle()
    assertEquals(listOf("new"), DocumentConfigEntryEntity.all().map { it.configuration["name"].toString().trim('"') })
  }

  @Serializable
  class OtherSchema(val other: String)

  @Test
  fun `only a new set of task type ids replaces the descriptor`() = withHost { host ->
    val program = registerTaskType("program")
    host.settle()
    val first = RunConfigSchemaEntity.single().descriptorHolder
    /**
     * Deleting and re-registering "program" in one change leaves the set of ids unchanged, so the
     * holder stays the same object even though the schema differs.
     */
    change {
      delete(program)
      registerTaskType("program", OtherSchema.serializer())
    }
    host.settle()
    assertSame(first, RunConfigSchemaEntity.single().descriptorHolder)
    /**
     * Adding a new id does change the set, and the keys then hold both ids.
     */
    registerTaskType("other")
    host.settle()
    assertEquals(setOf("program", "other"), RunConfigSchemaEntity.single().keys)
  }

  @Test
  fun `the run configurations template is offered for run json only`() = withHost { host ->
    val template = host.templates(FileAddress(host.path("run.json").toString())).single()
    assertEquals("Run configurations", template.name)
    val content = runBlocking { template.apply(ActionContext(), "ignored", null).content }
    // The template's content is fixed and does not contain the "ignored" name passed to apply.
    assertEquals("{\n  \"configurations\": [\n  ]\n}\n", content)
    assertTrue(host.templates(FileAddress(host.path("other.json").toString())).isEmpty())
    // A JSON file with another name, or no file address at all, gets no templates.
    assertTrue(host.templates(null).isEmpty())
  }
}

/**
 * Fails the test when no schema entity exists, instead of returning null.
 */
private fun RunConfigSchemaEntity.Companion.single() = assertNotNull(singleOrNull())
