package fleet.frontend.run.impl

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.util.UID

/** The runs a tab has shown; [latestRoot] is the request of the latest one. */
data class RunNodeIdentity(val latestRoot: UID?)

data class RunTabEntity(override val eid: Int) : Entity {
  val runNodeIdentity: RunNodeIdentity by RunNodeIdentityAttr

  companion object : EntityType<RunTabEntity>(RunTabEntity::class, ::RunTabEntity) {
    val RunNodeIdentityAttr = requiredTransient<RunNodeIdentity>("runNodeIdentity")
  }
}
