// Stand-in for the host IDE's file templates.
package fleet.frontend.template

import fleet.api.FileAddress
import fleet.api.workspace.document.LanguageId
import fleet.kernel.plugins.ContributionScope
import noria.model.ActionContext

interface FileTemplate {
  val name: String
  suspend fun apply(actionContext: ActionContext, name: String, fileAddress: FileAddress?): Result

  class Result(val content: String) {
    companion object {
      fun fromString(content: String) = Result(content)
    }
  }
}

interface FileTemplateProvider {
  fun templates(fileAddress: FileAddress?): List<FileTemplate>
}

fun ContributionScope.fileTemplates(languageId: LanguageId, provider: FileTemplateProvider) = contribute(FileTemplateProvider::class, provider)
