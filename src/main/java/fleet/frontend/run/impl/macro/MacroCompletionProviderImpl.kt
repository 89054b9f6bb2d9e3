package fleet.frontend.run.impl.macro

import fleet.schema.frontend.api.internal.MacroCompletionProvider

object MacroCompletionProviderImpl : MacroCompletionProvider {
  override fun macros(): Map<String, String> = TODO("issue 3: run.json editing")
}
