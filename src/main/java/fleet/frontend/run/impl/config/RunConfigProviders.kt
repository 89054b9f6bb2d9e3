package fleet.frontend.run.impl.config

import fleet.api.FileAddress
import fleet.schema.frontend.api.ConfigSchemaCompletionItem
import fleet.schema.frontend.api.ConfigSchemaCompletionProvider
import fleet.schema.frontend.api.ConfigSchemaDaemonProvider
import fleet.schema.frontend.api.ConfigSchemaLocation
import kotlinx.coroutines.flow.Flow

internal object RunConfigCompletionProvider : ConfigSchemaCompletionProvider {
  fun providePriority(typeName: String, fileAddress: FileAddress?): Long = TODO("issue 3: run.json editing")
  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> = TODO("issue 3: run.json editing")
}

internal object NameCompletionProvider : ConfigSchemaCompletionProvider {
  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> = TODO("issue 3: run.json editing")
}

internal object DependsOnCompletionProvider : ConfigSchemaCompletionProvider {
  override fun provideCompletion(location: ConfigSchemaLocation): Flow<ConfigSchemaCompletionItem> = TODO("issue 3: run.json editing")
}

internal object DependsOnDaemonProvider : ConfigSchemaDaemonProvider {
  override fun problems(location: ConfigSchemaLocation): List<String> = TODO("issue 3: run.json editing")
}

internal object NameDaemonProvider : ConfigSchemaDaemonProvider {
  override fun problems(location: ConfigSchemaLocation): List<String> = TODO("issue 3: run.json editing")
}

internal object DeprecatedDaemonProvider : ConfigSchemaDaemonProvider {
  override fun problems(location: ConfigSchemaLocation): List<String> = TODO("issue 3: run.json editing")
}
