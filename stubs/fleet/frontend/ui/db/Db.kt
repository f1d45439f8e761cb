// Stand-in for the host editor's API: UI state kept per entity, and initial values shared per key.
package fleet.frontend.ui.db

import com.jetbrains.rhizomedb.Entity
import fleet.util.openmap.Key
import noria.NoriaContext
import noria.StateCell

object SharedInitialValuesDomain

private val durable = HashMap<Pair<Int, String>, StateCell<*>>()
private val shared = HashMap<Key<*, *>, Any>()

@Suppress("UNCHECKED_CAST")
fun <T> NoriaContext.durableState(entity: Entity, name: String, init: () -> T): StateCell<T> =
  durable.getOrPut(entity.eid to name) { StateCell(init()) } as StateCell<T>

@Suppress("UNCHECKED_CAST")
fun <T : Any> NoriaContext.stateWithDurableInit(
  key: Key<T, SharedInitialValuesDomain>,
  init: () -> T,
  durableInit: NoriaContext.(T) -> StateCell<T>,
): StateCell<T> = durableInit(shared.getOrPut(key, init) as T)
