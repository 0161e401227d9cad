/*
 * A named function callable with any number of untyped arguments.
 */
package app.property

public interface NamedFunction<out R> {

    public val name: String

    public fun invoke(vararg args: Any?): R
}
