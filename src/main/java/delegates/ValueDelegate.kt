package delegates

import kotlin.reflect.KProperty

/**
 * Делегат свойства со значением типа [V] для владельца типа [T].
 */
interface ValueDelegate<T, V> {

    /**
     * Возвращает значение свойства [property] для [thisRef].
     */
    fun getValue(thisRef: T, property: KProperty<*>): V

    /**
     * Устанавливает значение [value] свойства [property] для [thisRef].
     */
    fun setValue(thisRef: T, property: KProperty<*>, value: V)
}
