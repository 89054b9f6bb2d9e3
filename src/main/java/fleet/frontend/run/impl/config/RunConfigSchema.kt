/*
 * Builds the schema for run configuration JSON files and attaches editor support to it. Setup
 * registers a JSON file template, a descriptor lookup for run config files, and validation and
 * completion providers keyed by schema kind classes; these kinds are the ones attached through
 * ConfigSchema annotations in buildRunConfigSerialDescriptor. Two background workers keep things
 * current. One watches all run task entities, builds a combined descriptor and stores it in a
 * single RunConfigSchemaEntity. The other watches that stored descriptor together with every run
 * config document's text, and re-parses and re-commits each document when either changes.
 */
package fleet.frontend.run.impl.config

import andel.text.charSequence
import fleet.api.workspace.document.LanguageId
import fleet.common.document.documentFileEntity
import fleet.common.run.impl.RunConfigDocumentEntity
import fleet.common.run.impl.config.readFleetJsonRunConfiguration
import fleet.frontend.run.api.ConfigurationType
import fleet.frontend.run.api.RunTaskEntity
import fleet.frontend.run.api.schema.DeprecatedKind
import fleet.frontend.run.api.schema.MacroFilePathCompletionProvider
import fleet.frontend.run.api.schema.MacroFilePathDaemonProvider
import fleet.frontend.run.api.schema.RunExecFilePathCompletionProvider
import fleet.frontend.run.api.schema.RunExecFilePathDaemonProvider
import fleet.frontend.run.api.schema.RunFilePathCompletionProvider
import fleet.frontend.run.api.schema.RunFilePathDaemonProvider
import fleet.frontend.run.impl.isRunConfig
import fleet.frontend.run.impl.macro.MacroCompletionProviderImpl
import fleet.frontend.template.fileTemplates
import fleet.kernel.change
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.worker
import fleet.kernel.rete.asValuesFlow
import fleet.kernel.rete.each
import fleet.kernel.rete.getOrNull
import fleet.kernel.rete.map
import fleet.kernel.rete.mapNotNull
import fleet.kernel.rete.matchesFlow
import fleet.kernel.rete.product
import fleet.kernel.rete.query
import fleet.kernel.rete.withMatch
import fleet.protocol.run.RunAbsoluteDirectoryPathKind
import fleet.protocol.run.RunAbsoluteExecutablePathKind
import fleet.protocol.run.RunAbsoluteFilePathKind
import fleet.protocol.run.RunRelativeDirectoryPathKind
import fleet.protocol.run.RunRelativeExecutablePathKind
import fleet.protocol.run.RunRelativeFilePathKind
import fleet.schema.common.api.internal.DescriptorHolder
import fleet.schema.common.api.internal.descriptorByFile
import fleet.schema.frontend.api.internal.macroCompletionProvider
import fleet.schema.frontend.api.internal.schemaDocumentationProvider
import fleet.schema.frontend.api.kind.AllowedFileTypes
import fleet.schema.frontend.api.schemaCompletion
import fleet.schema.frontend.api.schemaDaemon
import fleet.schema.protocol.ConfigSchema
import fleet.schema.protocol.buildSealedSerialDescriptor
import fleet.util.CancellationToken
import fleet.util.cancellationToken
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.job
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.descriptors.listSerialDescriptor
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * The two workers are launched independently, but the second does no committing until the first
 * has stored a holder with a non-null descriptor.
 */
internal fun ContributionScope.startRunConfigSchemaWorkers() {
  worker { collectConfigurationTypeSchema() }
  worker { updateRunConfigFilesOnDescriptorChange() }
}

/**
 * Each schemaDaemon block supplies validation and each schemaCompletion block supplies completion
 * for values whose descriptor carries the matching ConfigSchema kind.
 */
internal fun ContributionScope.setupSchema() {
  fileTemplates(LanguageId("Json"), RunConfigFileTemplateProvider)
  descriptorByFile {
    // Files that are not run configs get null here, so this lookup gives them no schema.
    if (isRunConfig(it)) RunConfigSchemaEntity.descriptor else null
  }
  macroCompletionProvider(MacroCompletionProviderImpl)
  schemaDocumentationProvider(RunConfigSchemaDocumentation)
  schemaDaemon(RunAbsoluteFilePathKind) {
    RunFilePathDaemonProvider(false)
  }
  schemaDaemon(RunRelativeFilePathKind) {
    RunFilePathDaemonProvider(true)
  }
  schemaDaemon(RunAbsoluteDirectoryPathKind) {
    RunFilePathDaemonProvider(absolute = false, type = AllowedFileTypes.DIRECTORY)
  }
  schemaDaemon(RunRelativeDirectoryPathKind) {
    RunFilePathDaemonProvider(absolute = true, type = AllowedFileTypes.DIRECTORY)
  }
  schemaDaemon(RunAbsoluteExecutablePathKind) {
    RunExecFilePathDaemonProvider(false)
  }
  schemaDaemon(RunRelativeExecutablePathKind) {
    RunExecFilePathDaemonProvider(true)
  }
  schemaDaemon(RunConfigurationDependsOnListKind) {
    DependsOnDaemonProvider
  }
  schemaDaemon(RunConfigurationWorkingDirKind) {
    MacroFilePathDaemonProvider(absolute = true, type = AllowedFileTypes.DIRECTORY)
  }
  schemaDaemon(RunConfigurationEnvFileKind) {
    RunFilePathDaemonProvider(true, AllowedFileTypes.FILE)
  }
  schemaDaemon(RunConfigurationNameKind) {
    NameDaemonProvider
  }
  schemaDaemon(DeprecatedKind) {
    DeprecatedDaemonProvider
  }
  schemaCompletion(RunConfigurationKind) {
    RunConfigCompletionProvider
  }
  schemaCompletion(RunConfigurationTypeKind) {
    RunConfigTypeCompletionProvider
  }
  schemaCompletion(RunConfigurationNameKind) {
    NameCompletionProvider
  }
  schemaCompletion(RunAbsoluteFilePathKind) {
    RunFilePathCompletionProvider(false)
  }
  schemaCompletion(RunRelativeFilePathKind) {
    RunFilePathCompletionProvider(true)
  }
  schemaCompletion(RunAbsoluteDirectoryPathKind) {
    RunFilePathCompletionProvider(absolute = false, onlyDirectories = true)
  }
  schemaCompletion(RunRelativeDirectoryPathKind) {
    RunFilePathCompletionProvider(absolute = true, onlyDirectories = true)
  }
  schemaCompletion(RunAbsoluteExecutablePathKind) {
    RunExecFilePathCompletionProvider(false)
  }
  schemaCompletion(RunRelativeExecutablePathKind) {
    RunExecFilePathCompletionProvider(true)
  }

  schemaCompletion(RunConfigurationDependsOnElementKind) {
    DependsOnCompletionProvider
  }

  schemaCompletion(RunConfigurationWorkingDirKind) {
    MacroFilePathCompletionProvider(absolute = true, onlyDirectories = true)
  }

  schemaCompletion(RunConfigurationEnvFileKind) {
    RunFilePathCompletionProvider(absolute = true, onlyDirectories = false)
  }

  schemaCompletion(RunConfigurationPropertyKind) {
    RunConfigDefaultsProvider
  }
}

/**
 * The query maps every RunTaskEntity to a pair of its type id and its current schema value, and
 * the flow emits a fresh list whenever that result changes. A descriptor is rebuilt on each
 * emission, but it is written only under the id-set check below.
 */
private suspend fun collectConfigurationTypeSchema() {
  query {
      RunTaskEntity.all().map { taskEntity ->
      taskEntity.taskType.id to taskEntity.runTaskData.value.schema.value
    }
  }.asValuesFlow().collect { taskSchemas ->
    val runConfigDescriptor = buildRunConfigSerialDescriptor(taskSchemas)
    change {
      // The singleton entity is created lazily with empty keys and a holder with a null
      // descriptor. For example, on a first emission with ids {a, b}, the new entity's empty key
      // set differs from {a, b}, so both attributes are written in the same transaction.
      val runConfigSchemaEntity = RunConfigSchemaEntity.singleOrNull() ?: new(RunConfigSchemaEntity) {
        it.set(RunConfigSchemaEntity.KeysAttr, emptySet())
        it.set(RunConfigSchemaEntity.DescriptorHolderAttr, DescriptorHolder(null))
      }
      val newIds = taskSchemas.map { t -> t.first }.toSet()
      // Only the set of type ids is compared. If a type's schema value changes while the ids stay
      // the same, the stored keys and descriptor are left as they are.
      if (newIds != runConfigSchemaEntity.keys) {
        RunConfigFileParsing.logger.trace {
          "Updating the run configurations schema $newIds"
        }
        set(runConfigSchemaEntity, RunConfigSchemaEntity.KeysAttr, newIds)
        set(runConfigSchemaEntity, RunConfigSchemaEntity.DescriptorHolderAttr, DescriptorHolder(runConfigDescriptor))
      }
    }
  }
}

// Re-parses and re-commits every run config document whenever the schema descriptor changes.
private suspend fun updateRunConfigFilesOnDescriptorChange() {
  // The holder comes from the singleton entity; while no entity exists, mapNotNull drops the null
  // and nothing is emitted.
  val descriptorHolder = query { RunConfigSchemaEntity.singleOrNull() }.mapNotNull { it?.descriptorHolder }
  // The product pairs every run config document with the current holder and captures the document
  // text, so an edit to a document or a new holder produces a new match. Documents whose text
  // fails to parse are dropped by the inner mapNotNull, and parsing uses the collecting job's
  // cancellation token.
  each(RunConfigDocumentEntity).product(descriptorHolder).map { (entity, descriptorHolder) ->
    Triple(entity, descriptorHolder, entity.document.text)
  }.matchesFlow().mapNotNull { option ->
      option.withMatch { (entity, descriptorHolder, content) ->
        parseRunConfig(content.view().charSequence(), coroutineContext.job.cancellationToken())?.let { parsed ->
          Triple(entity, descriptorHolder, parsed)
        }
      }.getOrNull()
    }.collect{ case ->
      val (entity, descriptorHolder, parsed) = case
      val (name, configurations) = parsed
      // The initial holder carries a null descriptor, so documents are skipped until a real schema
      // has been stored.
      val descriptor = descriptorHolder.descriptor ?: return@collect
      // Committing happens inside a change transaction, one transaction per parsed document.
      change {
        RunConfigFileParsing.logger.trace {
          "Reloading ${entity.document.documentFileEntity?.fileAddress} after the descriptor change"
        }
        commitRunConfig(descriptor, entity, name, configurations)
      }
    }
}

/**
 * Returns null only when readFleetJsonRunConfiguration yields null. Otherwise the name is null
 * when it is missing, not a primitive or JSON null, and a missing or non-array "configurations"
 * becomes an empty list. Non-object entries are discarded, so [{"type":"x"}, 3] yields one object.
 */
private fun parseRunConfig(text: CharSequence, cancellationToken: CancellationToken): Pair<String?, List<JsonObject>>? {
  val fleetConfig: JsonObject? = readFleetJsonRunConfiguration(text, cancellationToken)
  if (fleetConfig != null) {
    val name = (fleetConfig["name"] as? JsonPrimitive)?.contentOrNull
    val configurations = (fleetConfig["configurations"] as? JsonArray) ?: emptyList()
    return name to configurations.filterIsInstance<JsonObject>()
  }
  else {
    return null
  }
}


/**
 * Pairs are sorted by type id so the sealed cases come out in the same order whatever order the
 * query returns; for example, ids "python" and "gradle" become gradle, then python.
 */
private fun buildRunConfigSerialDescriptor(tasks: List<Pair<String, ConfigurationType>>): SerialDescriptor {
  val name2Serializer: List<Pair<String, KSerializer<*>>> =
    tasks.map { it.first to it.second.serializer }.sortedBy { it.first }
  // One case is created per task type id, and the sealed descriptor as a whole is tagged with
  // RunConfigurationTypeKind so its type discriminator gets type completion.
  val taskDescriptor = buildSealedSerialDescriptor("RunTask") {
    typeAnnotations = listOf(ConfigSchema(RunConfigurationTypeKind::class))
    name2Serializer.forEach { (name, taskSerializer) ->
      case(name) {
        // Every case gets these common fields ahead of the task-specific ones: "name" is required,
        // while the others are declared optional.
        element("name",
                String.serializer().descriptor,
                listOf(ConfigSchema(RunConfigurationNameKind::class))
        )
        element<Map<String, String>>("environment", isOptional = true)

        element("dependsOn",
                ListSerializer(DependsOnElement.serializer()).descriptor,
                listOf(ConfigSchema(RunConfigurationDependsOnListKind::class)),
                isOptional = true)

        element<String>("workingDir",
                        listOf(ConfigSchema(RunConfigurationWorkingDirKind::class)),
                        isOptional = true)

        element<Boolean>("allowParallelRun", isOptional = true)

        element<String>("environmentFile",
                        listOf(ConfigSchema(RunConfigurationEnvFileKind::class)),
                        isOptional = true)

        // Each element of the task's own descriptor is copied into the case with its name,
        // descriptor and optionality. Its annotations are kept and RunConfigurationPropertyKind is
        // appended, which routes those properties to RunConfigDefaultsProvider completion.
        val taskDescriptor = taskSerializer.descriptor
        for (i in 0 until taskDescriptor.elementsCount) {
          val elementName = taskDescriptor.getElementName(i)
          element(
            elementName,
            taskDescriptor.getElementDescriptor(i),
            taskDescriptor.getElementAnnotations(i) + listOf(ConfigSchema(RunConfigurationPropertyKind::class)),
            taskDescriptor.isElementOptional(i)
          )
        }
        // The case itself takes the annotations of the task serializer's descriptor.
        annotations = taskSerializer.descriptor.annotations
      }
    }
    // The RunConfigurationKind tag on the whole task descriptor is what
    // RunConfigCompletionProvider is registered against.
    annotations = listOf(ConfigSchema(RunConfigurationKind::class))
  }

  // The top level mirrors what parseRunConfig reads: an optional "name" string and a required
  // "configurations" list whose elements are the sealed task descriptor.
  return buildClassSerialDescriptor("RunConfig") {
    element<String>("name", isOptional = true)
    element("configurations", listSerialDescriptor(taskDescriptor))
  }
}
