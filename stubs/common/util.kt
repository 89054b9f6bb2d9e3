// Stand-in for the host IDE's location helpers.
package fleet.common.util

import fleet.api.FileAddress
import fleet.protocol.run.SourceLocation

val SourceLocation.fileAddress: FileAddress? get() = file
