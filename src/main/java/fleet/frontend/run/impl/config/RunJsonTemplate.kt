package fleet.frontend.run.impl.config

import fleet.api.FileAddress

/** The content of a new run.json: no configurations yet. */
internal fun runJsonTemplate(fileAddress: FileAddress?): String = """
  |{
  |  "configurations": [
  |  ]
  |}
  |""".trimMargin()
