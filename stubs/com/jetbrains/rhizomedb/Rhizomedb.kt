// Stand-in for the host editor's API: an in-memory entity store. Entities are records of named
// attribute values; every write bumps `DB.version`, which re-runs the `query {}` flows.
@file:Suppress("UNCHECKED_CAST")

package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.SchemaBuilder
import com.jetbrains.rhizomedb.impl.SchemaRegistrar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.jvm.internal.CallableReference
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1
import kotlin.reflect.full.companionObjectInstance

interface Entity {
  val eid: Int
}

interface LegacyEntity : Entity

interface RetractableEntity : Entity

@Target(AnnotationTarget.PROPERTY)
annotation class CascadeDelete

/** An attribute of entities of type [E], stored under [name]. */
class Attr<E : Entity, V>(val type: KClass<E>, val name: String)

/** Companion of a host entity type: makes its instances. */
abstract class EntityType<E : Entity>(val type: KClass<E>, val create: (Int) -> E) {
  fun new(init: (EntityBuilder) -> Unit): E = DB.create(type) { init(EntityBuilder(it)) }
}

class EntityBuilder(val entity: Entity) {
  operator fun <V> set(attr: Attr<*, V>, value: V) = DB.write(entity.eid, attr.name, value)
}

/** Reads and writes the attribute named after the property. */
object Stored {
  operator fun <V> getValue(thisRef: Entity, property: KProperty<*>): V = DB.read(thisRef.eid, property.name) as V
  operator fun <V> setValue(thisRef: Entity, property: KProperty<*>, value: V) = DB.write(thisRef.eid, property.name, value)
}

object DB {
  private class Record(val type: KClass<*>, val entity: Entity, val values: HashMap<String, Any?> = HashMap(), var ready: Boolean = false)

  private val records = LinkedHashMap<Int, Record>()
  private val factories = HashMap<KClass<*>, (Int) -> Entity>()
  private var nextEid = 1
  val version = MutableStateFlow(0L)
  /** Values of settings, by key. */
  val settings = java.util.concurrent.ConcurrentHashMap<String, Any>()

  @Synchronized fun reset() { records.clear(); settings.clear(); bump() }

  fun bump() { version.value += 1 }

  @Synchronized fun read(eid: Int, name: String): Any? = records[eid]?.values?.get(name)

  fun write(eid: Int, name: String, value: Any?) {
    synchronized(this) { records[eid]?.values?.put(name, value) }
    bump()
  }

  fun <E : Any> create(type: KClass<E>, init: (E) -> Unit): E {
    val entity = synchronized(this) {
      val eid = nextEid++
      val entity = factory(type)(eid)
      records[eid] = Record(type, entity)
      entity
    } as E
    init(entity)
    synchronized(this) { records[(entity as Entity).eid]?.ready = true }
    bump()
    return entity
  }

  fun delete(entity: Entity) {
    synchronized(this) { records.remove(entity.eid) }
    bump()
  }

  @Synchronized fun <E : Any> all(type: KClass<E>): List<E> =
    records.values.filter { it.ready && type.java.isAssignableFrom(it.type.java) }.map { it.entity as E }

  /** Host entity types make their instances in their companion; the plug-in's have a generated registrar. */
  @Synchronized private fun factory(type: KClass<*>): (Int) -> Entity = factories.getOrPut(type) {
    (type.companionObjectInstance as? EntityType<*>)?.create ?: run {
      val registrar = Class.forName(type.java.name + "GeneratedRegistrar").kotlin.objectInstance as SchemaRegistrar
      val factory = with(registrar) { SchemaBuilder().registerSchema() }
      return@run { eid: Int -> factory.create(eid, true) }
    }
  }
}

class ChangeScope {
  fun <E : Any> new(type: KClass<E>, init: E.() -> Unit): E = DB.create(type, init)

  inline fun <reified E : Any> new(noinline init: E.() -> Unit): E = new(E::class, init)

  fun Entity.delete() = DB.delete(this)
}

private fun ownerOf(property: KProperty<*>): KClass<*> = (property as CallableReference).owner as KClass<*>

/** The entities of the property's type whose property holds [value]. */
fun <E : Any, V> lookup(property: KProperty1<E, V>, value: V): Set<E> =
  DB.all(ownerOf(property)).filter { DB.read((it as Entity).eid, property.name) == value }.toSet() as Set<E>

fun <E : Entity, V> entity(attr: Attr<E, V>, value: V): E? =
  DB.all(attr.type).firstOrNull { DB.read(it.eid, attr.name) == value }

/** Changes the entity whose [property] holds [value], or creates one. */
fun <E : LegacyEntity, V> ChangeScope.changeOrCreate(property: KMutableProperty1<E, V>, value: V, block: E.() -> Unit): E {
  val existing = lookup<E, V>(property, value).firstOrNull()
  return existing?.apply(block) ?: new(ownerOf(property) as KClass<E>, block)
}
