/*
 * Property of a T yielding V, callable directly, with a named-function accessor form.
 */
package app.property

public interface Property<T, out V> : ValueSource<V>, (T) -> V {

    public fun get(receiver: T): V

    public fun toAccessor(): PropertyFunction<T, V>

    public interface PropertyFunction<T, out V> : NamedFunction<V>, Function<V>, (T) -> V
}
