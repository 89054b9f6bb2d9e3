// Stand-in for the host IDE's run tool: an entity that has process output.
package fleet.common.run.api.output

import com.jetbrains.rhizomedb.Entity

interface EntityWithOutput : Entity
