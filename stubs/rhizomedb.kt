// Stand-in for the host IDE's entity database: an in-memory store of typed attributes.
package com.jetbrains.rhizomedb

import fleet.kernel.Db
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlinx.serialization.KSerializer

enum class Indexing { NONE, UNIQUE }

interface Entity {
  val eid: Int
}

abstract class Attributes<E : Entity> {
  inner class Required<T>(val name: String, val indexing: Indexing) {
    val entityType: Attributes<E> get() = this@Attributes

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Entity, property: KProperty<*>): T = Db.read(thisRef.eid, this) as T
  }
}

abstract class EntityType<E : Entity>(val kClass: KClass<E>, private val constructor: (Int) -> E) : Attributes<E>() {
  fun <T> requiredValue(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NONE): Required<T> =
    Required(name, indexing)

  fun <T> requiredTransient(name: String, indexing: Indexing = Indexing.NONE): Required<T> = Required(name, indexing)

  fun fromEid(eid: Int): E = constructor(eid)

  fun all(): List<E> = Db.eidsOf(this).map(constructor)

  fun singleOrNull(): E? = all().singleOrNull()
}

fun <E : Entity, T> entity(attr: Attributes<E>.Required<T>, value: T): E? {
  @Suppress("UNCHECKED_CAST")
  val type = attr.entityType as EntityType<E>
  return Db.eidsOf(type).firstOrNull { Db.read(it, attr) == value }?.let(type::fromEid)
}

@JvmName("entityOf")
fun <E : Entity, T> Attributes<E>.Required<T>.entity(value: T): E? = entity(this, value)
