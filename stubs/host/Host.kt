// Stand-in for the host IDE itself: starts on a workspace folder, loads a plug-in's start class,
// opens documents, starts runs, renders its tool window, and gives tests and the example what the
// plug-in registered.
package fleet.host

import andel.text.Text
import fleet.api.FileAddress
import fleet.common.document.DocumentEntity
import fleet.common.run.api.RunNodeEntity
import fleet.common.run.api.RunRequestEntity
import fleet.common.run.api.RunTask
import fleet.common.run.api.TerminalText
import fleet.common.run.api.test.TestNodeEntity
import fleet.common.run.api.test.TestTreeEntity
import fleet.common.run.impl.RunConfigDocumentEntity
import fleet.frontend.EntityViews
import fleet.frontend.localPluginScope
import fleet.frontend.settings.SettingsRegistrar
import fleet.frontend.template.FileTemplate
import fleet.frontend.template.FileTemplateProvider
import fleet.kernel.Db
import fleet.kernel.Outputs
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin
import fleet.kernel.plugins.PluginScope
import fleet.protocol.run.TaskType
import fleet.schema.common.api.internal.DescriptorHolder
import java.nio.file.Path
import kotlin.io.path.absolute
import kotlin.io.path.name
import kotlin.io.path.readText
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.descriptors.SerialDescriptor
import noria.Locals
import noria.Memory
import noria.NoriaContext
import noria.UiNode
import noria.render

class Host(folder: Path) : AutoCloseable {
  val folder: Path = folder.absolute()
  /** What the plug-in's coroutines failed with; each is logged to stderr too. */
  val errors = java.util.concurrent.CopyOnWriteArrayList<Throwable>()
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, t ->
    errors += t
    System.err.println("[ERROR] host: $t")
  })
  val contributions = ContributionScope(PluginScope(scope))

  init {
    Db.reset()
    Db.register(listOf(DocumentEntity, RunConfigDocumentEntity, RunNodeEntity, RunRequestEntity, TestTreeEntity, TestNodeEntity))
    Locals.values[localPluginScope] = contributions.pluginScope
    fleet.api.workspace.Workspace.root = this.folder
  }

  /** Loads the plug-in whose start class is [className]. */
  fun load(className: String) {
    val plugin = Class.forName(className).getDeclaredConstructor().newInstance() as Plugin
    with(plugin) { contributions.load() }
  }

  /** Opens a file as a document; a file named run.json is opened as a run configuration too. */
  fun open(file: Path): DocumentEntity = change {
    val document = new(DocumentEntity) {
      it[DocumentEntity.TextAttr] = Text(file.readText())
      it[DocumentEntity.FileAddressAttr] = FileAddress(file.absolute().toString())
    }
    if (file.name == "run.json") new(RunConfigDocumentEntity) { it[RunConfigDocumentEntity.DocumentAttr] = document }
    document
  }

  fun edit(document: DocumentEntity, text: String) = change { set(document, DocumentEntity.TextAttr, Text(text)) }

  fun descriptor(file: FileAddress): SerialDescriptor? =
    contributions.contributed<(FileAddress) -> DescriptorHolder?>(DescriptorHolder::class).firstNotNullOfOrNull { it(file)?.descriptor }

  fun templates(file: FileAddress?): List<FileTemplate> =
    contributions.contributed<FileTemplateProvider>(FileTemplateProvider::class).flatMap { it.templates(file) }

  val settings: List<SettingsRegistrar> get() = contributions.contributed(SettingsRegistrar::class)

  /** The run service: starts a run of [taskType], a request with its run node. */
  fun startRun(taskType: TaskType, debug: Boolean = false): RunNodeEntity = change {
    val request = new(RunRequestEntity) { it[RunRequestEntity.RunTaskAttr] = RunTask(taskType, debug) }
    new(RunNodeEntity) {
      it[RunNodeEntity.RequestAttr] = request
      it[RunNodeEntity.Tty.stdinCommandsEntity] = null
    }
  }

  /** What the process of [runNode] prints at once: one output batch. */
  fun output(runNode: RunNodeEntity, vararg texts: String) = runBlocking { Outputs.of(runNode).send(texts.map(::TerminalText)) }

  private val toolWindow = Memory()

  /** The tool window: each registered view, rendered for each of its entities. */
  fun renderViews(): UiNode = render(toolWindow) { contributions.contributed<NoriaContext.() -> Unit>(EntityViews).forEach { it() } }

  /** Waits until the database has not changed for [quietMillis]. */
  fun settle(quietMillis: Long = 300, timeoutMillis: Long = 10_000) {
    val end = System.currentTimeMillis() + timeoutMillis
    var last = Db.snapshot.value
    var since = System.currentTimeMillis()
    while (System.currentTimeMillis() < end) {
      Thread.sleep(20)
      val now = Db.snapshot.value
      if (now !== last) {
        last = now
        since = System.currentTimeMillis()
      }
      else if (System.currentTimeMillis() - since >= quietMillis) return
    }
  }

  override fun close() = runBlocking { scope.coroutineContext.job.cancelAndJoin() }
}
