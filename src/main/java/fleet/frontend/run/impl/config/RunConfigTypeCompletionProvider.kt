/*
 * Completes type names like its base class, but ranks each name with
 * RunConfigCompletionProvider.providePriority, using the same arguments.
 */
package fleet.frontend.run.impl.config

import fleet.api.FileAddress
import fleet.schema.frontend.api.internal.TypeNameCompletionProvider

object RunConfigTypeCompletionProvider : TypeNameCompletionProvider() {
  override fun providePriority(typeName: String, fileAddress: FileAddress?): Long = RunConfigCompletionProvider.providePriority(typeName, fileAddress)
}
