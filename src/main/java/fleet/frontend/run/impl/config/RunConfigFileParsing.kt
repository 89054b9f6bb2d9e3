/*
 * Holds one logger, created for this object, for shared use here.
 */
package fleet.frontend.run.impl.config

import fleet.util.logging.KLogger
import fleet.util.logging.logger

internal object RunConfigFileParsing {
  val logger: KLogger = logger<RunConfigFileParsing>()
}
