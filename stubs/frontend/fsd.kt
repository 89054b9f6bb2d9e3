// Stand-in for the host IDE's file icons.
package fleet.frontend.fsd

import fleet.api.FileAddress
import fleet.frontend.icons.IconKey

fun fileIcon(fileAddress: FileAddress): IconKey = IconKey("file:" + fileAddress.path.substringAfterLast('.'))
