/*
 * Offers a single file template, whose text comes from runJsonTemplate for the target address,
 * only when that address is a run configuration file.
 */
package fleet.frontend.run.impl.config

import fleet.api.FileAddress
import fleet.frontend.run.impl.isRunConfig
import fleet.frontend.template.FileTemplate
import fleet.frontend.template.FileTemplateProvider
import noria.model.ActionContext

object RunConfigFileTemplateProvider : FileTemplateProvider {
  object RunConfigurations : FileTemplate {
    override val name: String = "Run configurations"
    /**
     * The name argument is ignored; the content depends only on the file address, which may be
     * null.
     */
    override suspend fun apply(actionContext: ActionContext, name: String, fileAddress: FileAddress?): FileTemplate.Result = FileTemplate.Result.fromString(runJsonTemplate(fileAddress))
  }

  override fun templates(fileAddress: FileAddress?): List<FileTemplate> {
    // A null address gets no templates.
    return if (fileAddress != null && isRunConfig(fileAddress)) listOf(RunConfigurations) else emptyList()
  }
}
