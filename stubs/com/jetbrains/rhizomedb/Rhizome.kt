// Stand-in for the editor's entity database (com.jetbrains.rhizomedb): an in-memory store of entities, each an id with attribute values.
package com.jetbrains.rhizomedb

import com.jetbrains.rhizomedb.impl.EntityTypeProvider
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.KSerializer

typealias EID = Long

interface Entity {
  val eid: EID
}

enum class Indexing { NOT_INDEXED, INDEXED }

enum class RefFlags { CASCADE_DELETE }

abstract class Attributes {
  abstract class Attr<T>(val name: String, internal val ref: Boolean, internal val cascade: Boolean)

  open class Required<T>(name: String, ref: Boolean, cascade: Boolean) : Attr<T>(name, ref, cascade) {
    operator fun getValue(thisRef: Entity, property: KProperty<*>): T = thisRef.getRequired(this)
  }

  open class Optional<T>(name: String, ref: Boolean, cascade: Boolean) : Attr<T>(name, ref, cascade) {
    operator fun getValue(thisRef: Entity, property: KProperty<*>): T? = DB.get(thisRef.eid, this)
  }
}

/** A set of attributes that any entity may carry; its values are read through [wrap]. */
open class Mixin<E : Entity>(private val kclass: KClass<E>?) : Attributes() {
  internal val required = mutableListOf<Attributes.Required<*>>()

  inner class Required<T>(name: String, ref: Boolean = false, cascade: Boolean = false) : Attributes.Required<T>(name, ref, cascade) {
    internal val mixin: Mixin<E> get() = this@Mixin
  }

  inner class Optional<T>(name: String, ref: Boolean = false, cascade: Boolean = false) : Attributes.Optional<T>(name, ref, cascade)

  private fun <T> required(name: String, ref: Boolean = false) = Required<T>(name, ref).also { required += it }

  fun <T> requiredValue(name: String, serializer: KSerializer<T>, indexing: Indexing = Indexing.NOT_INDEXED): Required<T> = required(name)
  fun <T> optionalValue(name: String, serializer: KSerializer<T>): Optional<T> = Optional(name)
  fun <T : Entity> requiredRef(name: String): Required<T> = required(name, ref = true)
  fun <T : Entity> optionalRef(name: String, vararg flags: RefFlags): Optional<T> = Optional(name, true, RefFlags.CASCADE_DELETE in flags)
  fun <T> requiredTransient(name: String): Required<T> = required(name)
  fun <T> optionalTransient(name: String): Optional<T> = Optional(name)

  /** The entity [eid] seen as this mixin: an interface whose own members answer from the database. */
  @Suppress("UNCHECKED_CAST")
  open fun wrap(eid: EID): E {
    val type = requireNotNull(kclass) { "mixin without a class" }.java
    return Proxy.newProxyInstance(type.classLoader, arrayOf(type), InvocationHandler { proxy, method, args ->
      when {
        method.name == "getEid" -> eid
        method.name == "equals" -> (args[0] as? Entity)?.eid == eid
        method.name == "hashCode" -> eid.hashCode()
        method.name == "toString" -> "${type.simpleName}($eid)"
        else -> InvocationHandler.invokeDefault(proxy, method, *(args ?: emptyArray()))
      }
    }) as E
  }
}

open class EntityType<E : Entity>(kclass: KClass<E>?, private val factory: (EID) -> E) : Mixin<E>(kclass) {
  constructor(factory: (EID) -> E) : this(null, factory)

  override fun wrap(eid: EID): E = factory(eid)

  fun all(): Set<E> = DB.all(this)

  fun singleOrNull(): E? = all().singleOrNull()
}

/** The writes of one transaction; the kernel's change { } and a plug-in's load run against it. */
interface ChangeScope {
  fun <E : Entity> new(type: EntityType<E>, init: ChangeScope.(E) -> Unit): E = DB.new(type) { init(it) }

  fun delete(entity: Entity) = DB.delete(entity.eid)

  operator fun <T> Entity.set(attr: Attributes.Attr<T>, value: T?) = DB.set(eid, attr, value)
}

/** The one database of this process. */
object DB {
  private val types = mutableSetOf<EntityType<*>>()
  private val typeOf = LinkedHashMap<EID, EntityType<*>>()
  private val values = HashMap<EID, MutableMap<Attributes.Attr<*>, Any?>>()
  private var nextEid = 1L
  private val tx = object : ChangeScope {}

  /** Bumped by each transaction; queries re-evaluate on it. */
  val version = MutableStateFlow(0L)

  /** Forgets every entity and entity type. */
  fun clear() {
    types.clear()
    typeOf.clear()
    values.clear()
    version.value++
  }

  fun register(vararg providers: EntityTypeProvider) = providers.forEach { types += it.getEntityTypes() }

  fun <T> change(f: ChangeScope.() -> T): T = try { tx.f() } finally { version.value++ }

  internal fun <E : Entity> new(type: EntityType<E>, init: (E) -> Unit): E {
    require(type in types) { "entity type ${type::class.qualifiedName} is registered by no EntityTypeProvider" }
    val eid = nextEid++
    typeOf[eid] = type
    values[eid] = HashMap()
    return type.wrap(eid).also { entity ->
      init(entity)
      type.required.firstOrNull { values[eid]?.containsKey(it) != true }?.let { error("required attribute ${it.name} not set") }
    }
  }

  internal fun set(eid: EID, attr: Attributes.Attr<*>, value: Any?) {
    val row = checkNotNull(values[eid]) { "entity $eid does not exist" }
    if (value == null) row.remove(attr) else row[attr] = if (attr.ref) (value as Entity).eid else value
  }

  internal fun delete(eid: EID) {
    val row = values.remove(eid) ?: return
    typeOf.remove(eid)
    row.filterKeys { it.cascade }.values.forEach { delete(it as EID) }
    for ((other, otherRow) in values.entries.toList()) {
      val refs = otherRow.filter { (attr, v) -> attr.ref && v == eid }.keys
      if (refs.any { it is Attributes.Required<*> }) delete(other) else refs.forEach { otherRow.remove(it) }
    }
  }

  fun exists(eid: EID) = eid in typeOf

  @Suppress("UNCHECKED_CAST")
  fun <T> get(eid: EID, attr: Attributes.Attr<T>): T? {
    val v = values[eid]?.get(attr) ?: return null
    return (if (attr.ref) typeOf[v as EID]?.wrap(v) else v) as T?
  }

  @Suppress("UNCHECKED_CAST")
  internal fun <E : Entity> all(type: EntityType<E>): Set<E> =
    typeOf.filterValues { it === type }.keys.mapTo(LinkedHashSet()) { type.wrap(it) }

  internal fun <E : Entity, T> find(attr: Mixin<E>.Required<T>, value: T): Set<E> {
    val wanted = if (attr.ref) (value as Entity).eid else value
    return typeOf.keys.filter { values[it]?.get(attr) == wanted }.mapTo(LinkedHashSet()) { attr.mixin.wrap(it) }
  }
}

fun <E : Entity, T> entities(attr: Mixin<E>.Required<T>, value: T): Set<E> = DB.find(attr, value)

fun <E : Entity, T> entity(attr: Mixin<E>.Required<T>, value: T): E? = entities(attr, value).singleOrNull()

fun Entity.exists(): Boolean = DB.exists(eid)

fun <T> Entity.getRequired(attr: Attributes.Required<T>): T =
  DB.get(eid, attr) ?: error("entity $eid has no ${attr.name}")
