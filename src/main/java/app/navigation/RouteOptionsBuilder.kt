/*
 * Kotlin DSL over RouteOptions.Builder. Blocks set singleTop, the pop-up target and the
 * animations. build copies everything into the inner builder and returns its result.
 */
package app.navigation

import androidx.annotation.IdRes
import androidx.navigation.PopUpToBuilder

public class RouteOptionsBuilder {
    private val builder = RouteOptions.Builder()
    private var saveState = false
    private var popUpToRoute: String? = null
        set(value) {
            // Null is ignored. A blank route throws IllegalArgumentException, and a new route
            // resets inclusive.
            if (value != null) {
                require(value.isNotBlank()) { "Cannot pop up to an empty route" }
                field = value
                popUpToInclusive = false
            }
        }
    private var popUpToInclusive = false
    private var popUpToSaveState = false

    public fun anim(animBuilder: AnimationsBuilder.() -> Unit) {
        val animsBuilder = AnimationsBuilder()
        animsBuilder.animBuilder()
        builder.setEnterAnim(animsBuilder.enterAnim)
            .setExitAnim(animsBuilder.exitAnim)
            .setPopExitAnim(animsBuilder.popExitAnim)
            .setPopUpToId(animsBuilder.popUpToAnim)
    }

    public fun build(): RouteOptions {
        builder.setSingleTop(singleTop)
        builder.setSaveState(saveState)
        // A route target takes precedence; otherwise popUpToId, which is -1 by default, is passed
        // on.
        popUpToRoute?.let { route ->
            builder.setPopUpTo(route, popUpToInclusive, popUpToSaveState)
        } ?: builder.setPopUpTo(popUpToId, popUpToInclusive, popUpToSaveState)
        return builder.build()
    }

    public fun popUpTo(@IdRes id: Int, popUpToBuilder: PopUpToBuilder.() -> Unit) {
        // The popUpToId setter resets inclusive, so the block's values are copied only after this
        // assignment.
        popUpToId = id
        popUpToRoute = null
        val poBuilder = PopUpToBuilder()
        poBuilder.popUpToBuilder()
        popUpToInclusive = poBuilder.inclusive
        popUpToSaveState = poBuilder.saveState
    }

    public var singleTop: Boolean = false

    /**
     * -1 means no ID target.
     */
    public var popUpToId: Int = -1
        set(popUpToId) {
            field = popUpToId
            popUpToInclusive = false
        }
}
