// Stand-in for the host editor's API: queries over the entity store that re-run after each change.
package fleet.kernel.rete

import com.jetbrains.rhizomedb.DB
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

/** A query: the values it matches in the store as it is now. */
class Query<T>(val matches: () -> List<T>) {
  internal fun flow(): Flow<List<T>> = DB.version.map { matches() }.distinctUntilChanged()
}

class Match<T>(val value: T)

fun <T> query(block: () -> T): Query<T> = Query { listOf(block()) }

fun <T : Any> each(type: KClass<T>): Query<T> = Query { DB.all(type) }

fun <T> Query<T>.filter(predicate: (T) -> Boolean): Query<T> = Query { matches().filter(predicate) }

fun <T> Query<T>.matchesFlow(): Flow<Match<T>> = flow().map { Match(it.single()) }

/** Runs [block] on each new value; a new value cancels the block before, with all it launched. */
suspend fun <T> Query<T>.collectLatest(block: suspend CoroutineScope.(T) -> Unit) =
  flow().collectLatest { coroutineScope { block(it.single()) } }

/** Runs [body] for each match while it matches; cancels it when it stops matching. */
suspend fun <T> Query<T>.launchOnEach(body: suspend CoroutineScope.(T) -> Unit): Unit = coroutineScope {
  val jobs = HashMap<T, Job>()
  flow().collect { current ->
    (jobs.keys - current.toSet()).forEach { jobs.remove(it)?.cancel() }
    current.filter { it !in jobs }.forEach { match -> jobs[match] = launch { body(match) } }
  }
}
