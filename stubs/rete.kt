// Stand-in for the host IDE's reactive queries: re-evaluated on every database snapshot.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.EntityType
import fleet.kernel.Db
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class Query<T>(val evaluate: () -> List<T>)

fun <T> query(block: () -> T): Query<T> = Query { listOf(block()) }

fun <E : Entity> each(type: EntityType<E>): Query<E> = Query { type.all() }

fun <A, B> Query<A>.product(other: Query<B>): Query<Pair<A, B>> =
  Query { evaluate().flatMap { a -> other.evaluate().map { b -> a to b } } }

fun <T, R> Query<T>.map(f: (T) -> R): Query<R> = Query { evaluate().map(f) }

fun <T, R : Any> Query<T>.mapNotNull(f: (T) -> R?): Query<R> = Query { evaluate().mapNotNull(f) }

fun <T> Query<T>.asValuesFlow(): Flow<T> = Db.snapshot.map { evaluate().single() }.distinctUntilChanged()

class Match<T>(val value: T) {
  @Volatile
  var retracted: Boolean = false
}

fun <T> Query<T>.matchesFlow(): Flow<Match<T>> = flow {
  var live = mapOf<T, Match<T>>()
  Db.snapshot.collect {
    val now = evaluate().toSet()
    live.forEach { (value, match) -> if (value !in now) match.retracted = true }
    val next = LinkedHashMap<T, Match<T>>()
    for (value in now) {
      next[value] = live[value] ?: Match(value).also { match -> emit(match) }
    }
    live = next
  }
}

class MatchResult<R>(val value: R?)

suspend fun <T, R> Match<T>.withMatch(block: suspend CoroutineScope.(T) -> R): MatchResult<R> =
  if (retracted) MatchResult(null) else MatchResult(coroutineScope { block(value) })

fun <R> MatchResult<R>.getOrNull(): R? = value
