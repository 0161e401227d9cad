/*
 * Runs the DSL block on a fresh RouteOptionsBuilder and returns the built RouteOptions.
 */
package app.navigation

public fun buildRouteOptions(optionsBuilder: RouteOptionsBuilder.() -> Unit): RouteOptions {
    val builder = RouteOptionsBuilder()
    builder.optionsBuilder()
    return builder.build()
}
