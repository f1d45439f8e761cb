// Stand-in for the host editor's API: transactions and durable entities over the in-memory store.
package fleet.kernel

import com.jetbrains.rhizomedb.Attr
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import fleet.kernel.rete.each
import fleet.kernel.rete.launchOnEach
import kotlinx.coroutines.CoroutineScope

/** Runs [block] as one change of the store; queries re-run after it. */
suspend fun <T> change(block: ChangeScope.() -> T): T = ChangeScope().block().also { DB.bump() }

object Durable {
  val storageKeyAttr = Attr<Entity, String>(Entity::class, "storageKey")
}

/** Runs [body] for each entity of type [T] while it exists. */
suspend inline fun <reified T : Entity> launchOnEachEntity(noinline body: suspend CoroutineScope.(T) -> Unit) =
  each(T::class).launchOnEach(body)
