// Stand-in for Realm (io.realm), whose native library loads only on Android: an in-memory database
// per configuration name, with the members this app calls. Stored objects are the "managed" ones;
// queries hand them out, copyFromRealm gives detached deep copies.
package io.realm

import android.content.Context
import io.realm.annotations.PrimaryKey
import java.io.Closeable
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Date
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.locks.ReentrantLock

class Realm private constructor(private val store: Store) : Closeable {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    private var closed = false

    val isClosed: Boolean get() = closed

    override fun close() {
        closed = true
    }

    val isInTransaction: Boolean get() = store.lock.isHeldByCurrentThread

    fun beginTransaction() {
        check(!closed) { "This Realm instance has already been closed." }
        check(!isInTransaction) { "The Realm is already in a write transaction." }
        store.lock.lock()
        // What every row holds now, to put back if the transaction is cancelled
        store.backup = store.tables.mapValues { (_, rows) -> rows.map { it to fieldsOf(it.javaClass).map { f -> f.get(it).let { v -> if (v is RealmList<*>) v to ArrayList(v) else v } } } }
    }

    fun commitTransaction() {
        store.checkWrite()
        store.backup = null
        store.lock.unlock()
    }

    @Suppress("UNCHECKED_CAST")
    fun cancelTransaction() {
        store.checkWrite()
        store.tables.clear()
        store.backup?.forEach { (cls, rows) ->
            store.tables[cls] = CopyOnWriteArrayList(rows.map { it.first })
            rows.forEach { (row, values) ->
                fieldsOf(row.javaClass).zip(values).forEach { (f, v) ->
                    if (v is Pair<*, *> && v.first is RealmList<*>) {
                        f.set(row, (v.first as RealmList<Any?>).apply { clear(); addAll(v.second as List<Any?>) })
                    } else f.set(row, v)
                }
            }
        }
        store.backup = null
        store.lock.unlock()
    }

    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
            commitTransaction()
        } catch (e: Throwable) {
            if (isInTransaction) cancelTransaction()
            throw e
        }
    }

    /** Runs the transaction on a background thread with its own instance. */
    fun executeTransactionAsync(transaction: Transaction) {
        val name = store.name
        async.execute {
            try {
                Realm(stores.getValue(name)).use { it.executeTransaction(transaction) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <E : RealmModel> where(clazz: Class<E>): RealmQuery<E> {
        check(!closed) { "This Realm instance has already been closed." }
        return RealmQuery(clazz) { store.table(clazz).toList() as List<E> }
    }

    fun <E : RealmModel> copyToRealm(obj: E): E = store.manage(obj, update = false, top = true, IdentityHashMap())

    fun <E : RealmModel> copyToRealmOrUpdate(obj: E): E = store.manage(obj, update = true, top = true, IdentityHashMap())

    fun insert(obj: RealmModel) {
        copyToRealm(obj)
    }

    fun insertOrUpdate(obj: RealmModel) {
        copyToRealmOrUpdate(obj)
    }

    fun insertOrUpdate(objects: Collection<RealmModel>) {
        objects.forEach { copyToRealmOrUpdate(it) }
    }

    fun delete(clazz: Class<out RealmModel>) {
        store.checkWrite()
        store.table(clazz).clear()
    }

    fun <E : RealmModel> copyFromRealm(obj: E): E = copyFromRealm(listOf(obj)).single()

    fun <E : RealmModel> copyFromRealm(objects: Iterable<E>): List<E> = IdentityHashMap<Any, Any>().let { seen ->
        objects.map {
            require(store.owns(it)) { "Only valid managed objects can be copied from Realm." }
            detach(it, seen)
        }
    }

    private fun <E : Any> detach(obj: E, seen: IdentityHashMap<Any, Any>): E {
        @Suppress("UNCHECKED_CAST")
        return seen[obj] as E? ?: newInstance(obj.javaClass).also { copy ->
            seen[obj] = copy
            copyFields(obj, copy) { detach(it, seen) }
        }
    }

    internal class Store(val name: String) {
        val tables = ConcurrentHashMap<Class<*>, CopyOnWriteArrayList<Any>>()
        val lock = ReentrantLock()
        var backup: Map<Class<*>, List<Pair<Any, List<Any?>>>>? = null

        fun table(clazz: Class<*>): CopyOnWriteArrayList<Any> = tables.getOrPut(clazz) { CopyOnWriteArrayList() }

        fun owns(obj: Any) = tables[obj.javaClass]?.any { it === obj } == true

        fun checkWrite() = check(lock.isHeldByCurrentThread) { "Cannot modify managed objects outside of a write transaction." }

        /** Stores obj and the objects it links to (or, by primary key, updates the stored ones). */
        fun <E : Any> manage(obj: E, update: Boolean, top: Boolean, seen: IdentityHashMap<Any, Any>): E {
            checkWrite()
            @Suppress("UNCHECKED_CAST")
            seen[obj]?.let { return it as E }
            val key = primaryKeyOf(obj.javaClass)
            require(!(top && update && key == null)) { "A RealmObject with no @PrimaryKey cannot be updated: ${obj.javaClass}" }
            if (owns(obj)) {
                seen[obj] = obj
                copyFields(obj, obj) { manage(it, update, false, seen) }
                return obj
            }
            val existing = key?.let { f -> table(obj.javaClass).firstOrNull { f.get(it) == f.get(obj) } }
            require(existing == null || update) { "Primary key value already exists: ${key!!.get(obj)} (${obj.javaClass.simpleName})" }
            val target = existing ?: newInstance(obj.javaClass)
            seen[obj] = target
            copyFields(obj, target) { manage(it, update, false, seen) }
            if (existing == null) table(obj.javaClass).add(target)
            @Suppress("UNCHECKED_CAST")
            return target as E
        }
    }

    companion object {
        private val stores = ConcurrentHashMap<String, Store>()
        @Volatile private var defaultConfiguration: RealmConfiguration? = null
        private val async = Executors.newSingleThreadExecutor { Thread(it, "realm-async").apply { isDaemon = true } }
        private val fields = ConcurrentHashMap<Class<*>, List<Field>>()

        @JvmStatic
        fun init(context: Context) {
            if (defaultConfiguration == null) defaultConfiguration = RealmConfiguration.Builder().build()
        }

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultInstance(): Realm {
            val configuration = checkNotNull(defaultConfiguration) { "Call `Realm.init(Context)` before calling this method." }
            return Realm(stores.getOrPut(configuration.name) { Store(configuration.name) })
        }

        internal fun storeOf(obj: Any): Store? = stores.values.firstOrNull { it.owns(obj) }

        internal fun deleteManaged(obj: Any) {
            val store = requireNotNull(storeOf(obj)) { "Object not managed by Realm, so it cannot be removed." }
            store.checkWrite()
            store.table(obj.javaClass).removeIf { it === obj }
        }

        /** The stored fields of a model class: its own and its superclasses', no static or transient ones. */
        internal fun fieldsOf(clazz: Class<*>): List<Field> = fields.getOrPut(clazz) {
            generateSequence(clazz) { it.superclass }.takeWhile { it != RealmObject::class.java && it != Any::class.java }
                .flatMap { it.declaredFields.asSequence() }
                .filter { it.modifiers and (Modifier.STATIC or Modifier.TRANSIENT) == 0 }
                .onEach { it.isAccessible = true }.toList()
        }

        private fun primaryKeyOf(clazz: Class<*>) = fieldsOf(clazz).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }

        private fun <E> newInstance(clazz: Class<E>): E = clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()

        /** Copies every field of src into dst; linked objects go through child, lists and arrays are copied. */
        @Suppress("UNCHECKED_CAST")
        private fun copyFields(src: Any, dst: Any, child: (Any) -> Any) {
            for (f in fieldsOf(src.javaClass)) {
                val v = f.get(src)
                f.set(dst, when (v) {
                    is RealmModel -> child(v)
                    is RealmList<*> -> {
                        val items = v.map { if (it is RealmModel) child(it) else it }
                        (if (src === dst) v as RealmList<Any?> else RealmList()).apply { clear(); addAll(items) }
                    }
                    is ByteArray -> if (src === dst) v else v.copyOf()
                    is Date -> if (src === dst) v else Date(v.time)
                    else -> v
                })
            }
        }
    }
}

class RealmConfiguration private constructor(internal val name: String) {
    class Builder {
        private var name = "default.realm"
        fun name(name: String) = apply { this.name = name }
        fun schemaVersion(schemaVersion: Long) = this
        fun compactOnLaunch() = this
        fun deleteRealmIfMigrationNeeded() = this
        fun allowQueriesOnUiThread(allow: Boolean) = this
        fun allowWritesOnUiThread(allow: Boolean) = this
        fun build() = RealmConfiguration(name)
    }
}
