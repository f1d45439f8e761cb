// Stand-in for the host editor's API: the schema side of the entity store that generated entity
// code calls. Attributes are named after their properties; ids index the attribute names.
package com.jetbrains.rhizomedb.impl

import com.jetbrains.rhizomedb.DB
import com.jetbrains.rhizomedb.Entity
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.full.memberProperties

abstract class BaseEntity(override val eid: Int, val entityClass: KClass<*>, initialized: Boolean) : Entity {
  override fun equals(other: Any?) = other is Entity && other.eid == eid
  override fun hashCode() = eid
  override fun toString() = "${entityClass.simpleName}($eid)"
}

interface EntityFactory {
  fun create(eid: Int, initialized: Boolean): Entity
}

class SchemaBuilder

interface SchemaRegistrar {
  fun SchemaBuilder.registerSchema(): EntityFactory
}

class RTSchemaConstructor(
  cascadeDelete: Boolean, multi: Boolean, containment: Boolean, indexed: Boolean,
  component: Boolean, reverse: Boolean, unique: Boolean, valueType: Boolean,
)

private val attributeNames = mutableListOf<String>()

@Synchronized private fun attributeId(name: String): Int =
  attributeNames.indexOf(name).takeIf { it >= 0 } ?: attributeNames.run { add(name); size - 1 }

/** Registers the attributes of a supertype's properties. */
fun RTsuperclass(builder: SchemaBuilder, type: KClass<*>) = builder.RTsuperclass(type)
@JvmName("RTsuperclassOn")
fun SchemaBuilder.RTsuperclass(type: KClass<*>) { type.memberProperties.forEach { attributeId(it.name) } }

fun RTfindAttribute(builder: SchemaBuilder, property: KProperty<*>): Int? = builder.RTfindAttribute(property)
@Suppress("UnusedReceiverParameter")
@JvmName("RTfindAttributeOn")
fun <T> SchemaBuilder.RTfindAttribute(property: KProperty<T>): Int? = attributeNames.indexOf(property.name).takeIf { it >= 0 }

fun RTaddPropertyToAttribute(builder: SchemaBuilder, attr: Int, property: KProperty<*>) = builder.RTaddPropertyToAttribute(attr, property)
@Suppress("UnusedReceiverParameter")
@JvmName("RTaddPropertyToAttributeOn")
fun <T> SchemaBuilder.RTaddPropertyToAttribute(attr: Int, property: KProperty<T>) = check(attributeNames[attr] == property.name)

fun RTdeclareAttribute(builder: SchemaBuilder, property: KProperty<*>, name: String, schema: RTSchemaConstructor) =
  builder.RTdeclareAttribute(property, name, schema)
@Suppress("UnusedReceiverParameter")
@JvmName("RTdeclareAttributeOn")
fun <T> SchemaBuilder.RTdeclareAttribute(property: KProperty<T>, name: String, schema: RTSchemaConstructor) {
  attributeId(property.name)
}

fun RTget(entity: BaseEntity, attr: Long): Any? = entity.RTget(attr)
@JvmName("RTgetOn")
fun BaseEntity.RTget(attr: Long): Any? = DB.read(eid, attributeNames[attr.toInt()])

fun RTset(entity: BaseEntity, attr: Long, value: Any?) = entity.RTset(attr, value)
@JvmName("RTsetOn")
fun BaseEntity.RTset(attr: Long, value: Any?) = DB.write(eid, attributeNames[attr.toInt()], value)
