package fleet.frontend.run.impl

import fleet.api.FileAddress
import fleet.frontend.run.api.RunTaskEntity
import fleet.frontend.run.impl.config.RunConfigFileParsingEntityTypeProvider
import fleet.frontend.run.impl.config.RunConfigSchemaEntityTypeProvider
import fleet.frontend.run.impl.config.setupSchema
import fleet.frontend.run.impl.config.startRunConfigSchemaWorkers
import fleet.frontend.run.impl.terminal.TerminalSettingsRegistration
import fleet.frontend.run.impl.test.TestApiEntityTypeProvider
import fleet.frontend.settings.settings
import fleet.kernel.plugins.ContributionScope
import fleet.kernel.plugins.Plugin

/** Run configurations are the files named run.json. */
fun isRunConfig(fileAddress: FileAddress): Boolean = fileAddress.path.substringAfterLast('/') == "run.json"

/**
 * The plug-in's start class, which the host loads: entity types, schema contributions and
 * workers, terminal settings, run tabs.
 */
class RunFrontendPlugin : Plugin {
  override fun ContributionScope.load() {
    entityTypes(
      RunConfigSchemaEntityTypeProvider.getEntityTypes() +
      RunConfigFileParsingEntityTypeProvider.getEntityTypes() +
      TestApiEntityTypeProvider.getEntityTypes() +
      listOf(RunTaskEntity, RunTabEntity)
    )
    setupSchema()
    startRunConfigSchemaWorkers()
    settings(TerminalSettingsRegistration)
    startRunTabs()
  }
}
