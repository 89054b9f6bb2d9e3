package fleet.frontend.run.api.schema

import fleet.schema.frontend.api.ConfigSchemaCompletionItem
import fleet.schema.frontend.api.ConfigSchemaCompletionProvider
import fleet.schema.frontend.api.ConfigSchemaDaemonProvider
import fleet.schema.frontend.api.ConfigSchemaLocation
import fleet.schema.frontend.api.kind.AllowedFileTypes
import fleet.schema.protocol.ConfigSchemaKind
import kotlinx.coroutines.flow.Flow

/** Marks a deprecated property. */
object DeprecatedKind : ConfigSchemaKind

class RunFilePathCompletionProvider(val absolute: Boolean, val onlyDirectories: Boolean = false) : ConfigSchemaCompletionProvider {
  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> = TODO("issue 3: run.json editing")
}

class RunExecFilePathCompletionProvider(val absolute: Boolean) : ConfigSchemaCompletionProvider {
  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> = TODO("issue 3: run.json editing")
}

class MacroFilePathCompletionProvider(val absolute: Boolean, val onlyDirectories: Boolean) : ConfigSchemaCompletionProvider {
  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> = TODO("issue 3: run.json editing")
}

class RunFilePathDaemonProvider(val absolute: Boolean, val type: AllowedFileTypes = AllowedFileTypes.FILE) : ConfigSchemaDaemonProvider {
  override fun problems(location: ConfigSchemaLocation): List<String> = TODO("issue 3: run.json editing")
}

class RunExecFilePathDaemonProvider(val absolute: Boolean) : ConfigSchemaDaemonProvider {
  override fun problems(location: ConfigSchemaLocation): List<String> = TODO("issue 3: run.json editing")
}

class MacroFilePathDaemonProvider(val absolute: Boolean, val type: AllowedFileTypes) : ConfigSchemaDaemonProvider {
  override fun problems(location: ConfigSchemaLocation): List<String> = TODO("issue 3: run.json editing")
}
