// Stand-in for Realm (io.realm): queries, results and lists over the in-memory store in Realm.kt.
package io.realm

import java.lang.reflect.Field
import java.lang.reflect.ParameterizedType
import java.util.Date

/**
 * Results here are plain lists copied when findAll runs, so they neither update as the store
 * changes nor refuse add or remove, unlike Realm's RealmResults, which are live and read-only.
 */
enum class Sort { ASCENDING, DESCENDING }

interface OrderedRealmCollection<E> : MutableList<E>

/** A list field of a model; it carries no serialised fields of its own (Gson writes it as an array). */
class RealmList<E> : ArrayList<E>(), OrderedRealmCollection<E>

class RealmResults<E> internal constructor(private val clazz: Class<E>, items: List<E>) : ArrayList<E>(items), OrderedRealmCollection<E> {
    /**
     * Queries this copied list, not the store's current table.
     */
    fun where(): RealmQuery<E> = RealmQuery(clazz) { toList() }

    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING): RealmResults<E> = where().sort(fieldName, sortOrder).findAll()

    fun deleteAllFromRealm(): Boolean {
        val deleted = isNotEmpty()
        forEach { Realm.deleteManaged(it as Any) }
        clear()
        return deleted
    }
}

class RealmQuery<E> internal constructor(private val clazz: Class<E>, private val source: () -> List<E>) {
    private val filters = mutableListOf<(Any?) -> Boolean>()
    private var order: Comparator<E>? = null
    private var limit = Long.MAX_VALUE

    fun equalTo(fieldName: String, value: String?) = filter(fieldName, value) { it == value }
    fun equalTo(fieldName: String, value: Int?) = filter(fieldName, value) { (it as Number?)?.toLong() == value?.toLong() }
    fun equalTo(fieldName: String, value: Long?) = filter(fieldName, value) { (it as Number?)?.toLong() == value }
    fun equalTo(fieldName: String, value: Boolean?) = filter(fieldName, value) { it == value }
    fun equalTo(fieldName: String, value: Double?) = filter(fieldName, value) { it == value }
    fun equalTo(fieldName: String, value: Date?) = filter(fieldName, value) { it == value }
    fun between(fieldName: String, from: Date, to: Date) = filter(fieldName, from) { it is Date && it >= from && it <= to }
    fun greaterThanOrEqualTo(fieldName: String, value: Date) = filter(fieldName, value) { it is Date && it >= value }

    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING) = apply {
        val field = path(fieldName).single()
        @Suppress("UNCHECKED_CAST")
        val ascending = Comparator<E> { a, b -> compareValues(field.get(a) as Comparable<Any>?, field.get(b) as Comparable<Any>?) }
        order = if (sortOrder == Sort.ASCENDING) ascending else ascending.reversed()
    }

    fun limit(limit: Long) = apply { this.limit = limit }

    fun count(): Long = findAll().size.toLong()

    fun findAll(): RealmResults<E> {
        val rows = source().filter { row -> filters.all { it(row) } }
        return RealmResults(clazz, (order?.let { rows.sortedWith(it) } ?: rows).take(minOf(limit, Int.MAX_VALUE.toLong()).toInt()))
    }

    fun findFirst(): E? = findAll().firstOrNull()

    /** A condition on a field or a link path such as "points.pointID"; through a list, any element may match. */
    private fun filter(fieldName: String, value: Any?, test: (Any?) -> Boolean) = apply {
        val fields = path(fieldName)
        val type = fields.last().type.kotlin.javaObjectType
        require(value == null || type.isInstance(value) || (value is Number && Number::class.java.isAssignableFrom(type) && type != java.lang.Double::class.java && type != java.lang.Float::class.java)) {
            "Field '$fieldName': type mismatch. Was ${type.simpleName}, expected ${value!!.javaClass.simpleName}."
        }
        fun matches(obj: Any?, rest: List<Field>): Boolean {
            val v = rest.first().get(obj)
            return when {
                rest.size == 1 -> test(v)
                v is List<*> -> v.any { matches(it, rest.drop(1)) }
                else -> v != null && matches(v, rest.drop(1))
            }
        }
        filters += { matches(it, fields) }
    }

    private fun path(fieldName: String): List<Field> {
        var owner: Class<*> = clazz
        return fieldName.split('.').map { name ->
            val field = Realm.fieldsOf(owner).firstOrNull { it.name == name }
                ?: throw IllegalArgumentException("Invalid query: field '$name' not found in class '${owner.simpleName}'.")
            owner = if (List::class.java.isAssignableFrom(field.type)) (field.genericType as ParameterizedType).actualTypeArguments[0] as Class<*> else field.type
            field
        }
    }
}
