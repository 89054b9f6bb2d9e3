// Stand-in for the host IDE's kernel: the database's snapshots, transactions and sagas.
package fleet.kernel

import com.jetbrains.rhizomedb.Attributes
import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.Indexing
import fleet.common.run.api.TerminalCommand
import fleet.common.run.api.output.EntityWithOutput
import fleet.util.UID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class Row(val type: EntityType<*>, val uid: UID, val values: Map<Any, Any?>)

object Db {
  private val types = mutableSetOf<EntityType<*>>()
  private var nextEid = 1
  private val transaction = ThreadLocal<MutableMap<Int, Row>?>()
  val snapshot = MutableStateFlow<Map<Int, Row>>(emptyMap())

  private val rows: Map<Int, Row> get() = transaction.get() ?: snapshot.value

  @Synchronized
  fun reset() {
    types.clear()
    snapshot.value = emptyMap()
  }

  @Synchronized
  fun register(entityTypes: List<EntityType<*>>) {
    types += entityTypes
  }

  fun read(eid: Int, attr: Any): Any? {
    val row = rows[eid] ?: error("Entity $eid does not exist")
    require(attr in row.values) { "Entity $eid has no value for its attribute" }
    return row.values[attr]
  }

  fun uidOf(eid: Int): UID? = rows[eid]?.uid

  fun eidsOf(type: EntityType<*>): List<Int> = rows.filterValues { it.type == type }.keys.sorted()

  fun rowsNow(): Map<Int, Row> = rows

  @Synchronized
  fun <T> change(block: ChangeScope.() -> T): T {
    transaction.get()?.let { return ChangeScope(it).block() }
    val working = snapshot.value.toMutableMap()
    transaction.set(working)
    try {
      val result = ChangeScope(working).block()
      snapshot.value = working.toMap()
      return result
    }
    finally {
      transaction.set(null)
    }
  }

  internal fun newEid(type: EntityType<*>): Int {
    require(type in types) { "Entity type ${type.kClass.simpleName} was not handed in by any provider" }
    return nextEid++
  }
}

class EntityBuilder {
  val values = mutableMapOf<Any, Any?>()

  operator fun <T> set(attr: Attributes<*>.Required<T>, value: T) {
    values[attr] = value
  }
}

class ChangeScope internal constructor(private val rows: MutableMap<Int, Row>) {
  fun <E : Entity> new(type: EntityType<E>, init: (EntityBuilder) -> Unit): E {
    val eid = Db.newEid(type)
    val builder = EntityBuilder().also(init)
    rows[eid] = Row(type, UID.random(), emptyMap())
    builder.values.forEach { (attr, value) -> setValue(eid, attr, value) }
    return type.fromEid(eid)
  }

  fun <T> set(entity: Entity, attr: Attributes<*>.Required<T>, value: T) = setValue(entity.eid, attr, value)

  fun delete(entity: Entity) {
    rows.remove(entity.eid)
  }

  private fun setValue(eid: Int, attr: Any, value: Any?) {
    val row = rows.getValue(eid)
    if ((attr as Attributes<*>.Required<*>).indexing == Indexing.UNIQUE) {
      require(rows.none { (other, r) -> other != eid && r.type == row.type && attr in r.values && r.values[attr] == value }) {
        "Unique attribute ${attr.name} already holds $value"
      }
    }
    rows[eid] = Row(row.type, row.uid, row.values + (attr to value))
  }
}

fun <T> change(block: ChangeScope.() -> T): T = Db.change(block)

val Entity.uid: UID get() = Db.uidOf(eid)!!

inline fun <reified E : Any> byUidOrNull(uid: UID): E? =
  Db.rowsNow().entries.firstOrNull { it.value.uid == uid }?.let { it.value.type.fromEid(it.key) } as? E

/** The output batches each entity receives, as the host's process runner hands them on. */
object Outputs {
  private val channels = mutableMapOf<Any, Channel<List<TerminalCommand>>>()

  @Synchronized
  fun of(entity: EntityWithOutput): Channel<List<TerminalCommand>> = channels.getOrPut(entity) { Channel(Channel.UNLIMITED) }
}

fun CoroutineScope.saga(entity: EntityWithOutput, block: suspend ReceiveChannel<List<TerminalCommand>>.() -> Unit): Job =
  launch { Outputs.of(entity).block() }
