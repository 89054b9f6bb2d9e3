// Stand-in for the host IDE's test results: trees of test nodes, each tree reported by a run request.
package fleet.common.run.api.test

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.common.run.api.RunRequestEntity
import fleet.common.run.api.RunTask
import fleet.common.run.api.output.EntityWithOutput
import fleet.protocol.run.SourceLocation

enum class TestingState { SUCCEED, FAILED, SKIPPED, STOPPED, NOT_STARTED, RUNNING }

data class TestTreeEntity(override val eid: Int) : EntityWithOutput {
  val runTask: RunTask by RunTaskAttr
  val request: RunRequestEntity by RequestAttr
  val rootNodes: List<TestNodeEntity> get() = TestNodeEntity.all().filter { it.tree == this && it.parent == null }

  companion object : EntityType<TestTreeEntity>(TestTreeEntity::class, ::TestTreeEntity) {
    val RunTaskAttr = requiredTransient<RunTask>("runTask")
    val RequestAttr = requiredTransient<RunRequestEntity>("request")
  }
}

data class TestNodeEntity(override val eid: Int) : EntityWithOutput {
  val title: String by TitleAttr
  val status: TestingState by StatusAttr
  val duration: Long? by DurationAttr
  val tree: TestTreeEntity by TreeAttr
  val parent: TestNodeEntity? by ParentAttr
  val location: SourceLocation? by LocationAttr
  val childNodes: List<TestNodeEntity> get() = all().filter { it.parent == this }

  companion object : EntityType<TestNodeEntity>(TestNodeEntity::class, ::TestNodeEntity) {
    val TitleAttr = requiredTransient<String>("title")
    val StatusAttr = requiredTransient<TestingState>("status")
    val DurationAttr = requiredTransient<Long?>("duration")
    val TreeAttr = requiredTransient<TestTreeEntity>("tree")
    val ParentAttr = requiredTransient<TestNodeEntity?>("parent")
    val LocationAttr = requiredTransient<SourceLocation?>("location")
  }
}
