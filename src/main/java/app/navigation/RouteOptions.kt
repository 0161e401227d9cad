/*
 * Immutable set of navigation options: single-top, state saving, a pop-up target and animation
 * resources. The pop-up target is stored as routeHash. The primary constructor takes routeHash
 * directly. The secondary constructor derives it from a route string and also keeps that string in
 * route. equals and hashCode cover every field, route included. Builder collects values through
 * chainable setters, where each setPopUpTo overload replaces the other, and build picks the
 * constructor.
 */
package app.navigation

import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.navigation.NavDestination

public class RouteOptions(
    public val singleTop: Boolean,
    public val saveState: Boolean,
    public val routeHash: Int,
    public val popUpToInclusive: Boolean,
    public val popUpToSaveState: Boolean,
    public val enterAnim: Int,
    public val exitAnim: Int,
    public val popExitAnim: Int,
    public val popUpToId: Int
) {
    /**
     * Set only by the secondary constructor; null for objects made with a routeHash.
     */
    private var route: String? = null

    // The pop-up target is identified by the hash of the route created from [route].
    public constructor(
        singleTop: Boolean,
        saveState: Boolean,
        route: String?,
        popUpToInclusive: Boolean,
        popUpToSaveState: Boolean,
        enterAnim: Int,
        exitAnim: Int,
        popExitAnim: Int,
        popUpToId: Int
    ) : this(
        singleTop,
        saveState,
        routeHash = NavDestination.createRoute(route).hashCode(),
        popUpToInclusive,
        popUpToSaveState,
        enterAnim,
        exitAnim,
        popExitAnim,
        popUpToId
    ) {
        this.route = route
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class check means an instance of a subclass never equals a RouteOptions.
        if (other == null || javaClass != other.javaClass) return false
        other as RouteOptions
        // route is compared as well as routeHash. Options built from a route and options given
        // that same hash directly are not equal, because one of them has a null route.
        return singleTop == other.singleTop &&
                saveState == other.saveState &&
                routeHash == other.routeHash &&
                route == other.route &&
                popUpToInclusive == other.popUpToInclusive &&
                popUpToSaveState == other.popUpToSaveState &&
                enterAnim == other.enterAnim &&
                exitAnim == other.exitAnim &&
                popExitAnim == other.popExitAnim &&
                popUpToId == other.popUpToId
    }

    override fun hashCode(): Int {
        // Standard 31-multiplier combination in wrapping Int arithmetic. With singleTop true,
        // saveState false and routeHash -1, the first three steps give 1, then 31, then 31*31-1 =
        // 960.
        var result = if (singleTop) 1 else 0
        result = 31 * result + if (saveState) 1 else 0
        result = 31 * result + routeHash
        result = 31 * result + (route?.hashCode() ?: 0)
        result = 31 * result + if (popUpToInclusive) 1 else 0
        result = 31 * result + if (popUpToSaveState) 1 else 0
        result = 31 * result + enterAnim
        result = 31 * result + exitAnim
        result = 31 * result + popExitAnim
        result = 31 * result + popUpToId
        return result
    }

    /**
     * Mutable collector whose build turns the latest values into a RouteOptions.
     */
    public class Builder {
        private var singleTop = false
        private var saveState = false
        /**
         * -1 marks an unset hash, ID or animation.
         */
        private var routeHash = -1
        private var route: String? = null
        private var popUpToInclusive = false
        private var popUpToSaveState = false
        private var enterAnim = -1
        private var exitAnim = -1
        private var popExitAnim = -1
        private var popUpToId = -1

        /**
         * Each setter returns this for chaining.
         */
        public fun setEnterAnim(@AnimRes enterAnim: Int): RouteOptions.Builder {
            this.enterAnim = enterAnim
            return this
        }

        public fun setExitAnim(@AnimRes exitAnim: Int): RouteOptions.Builder {
            this.exitAnim = exitAnim
            return this
        }

        /**
         * popUpToId is a separate field from the pop-up target set by setPopUpTo.
         */
        public fun setPopUpToId(popUpToId: Int): RouteOptions.Builder {
            this.popUpToId = popUpToId
            return this
        }

        public fun setPopExitAnim(@AnimRes popExitAnim: Int): RouteOptions.Builder {
            this.popExitAnim = popExitAnim
            return this
        }

        public fun setPopUpTo(
            route: String?,
            inclusive: Boolean,
            saveState: Boolean
        ): RouteOptions.Builder {
            this.route = route
            // Clears any earlier ID target; build then ignores routeHash because route is
            // non-null.
            routeHash = -1
            popUpToInclusive = inclusive
            popUpToSaveState = saveState
            return this
        }

        public fun setPopUpTo(
            @IdRes popUpToId: Int,
            inclusive: Boolean,
            saveState: Boolean = false
        ): RouteOptions.Builder {
            // The destination ID itself serves as routeHash, and clearing route makes build use
            // it.
            routeHash = popUpToId
            route = null
            popUpToInclusive = inclusive
            popUpToSaveState = saveState
            return this
        }

        public fun setSaveState(saveState: Boolean): RouteOptions.Builder {
            this.saveState = saveState
            return this
        }

        public fun setSingleTop(singleTop: Boolean): RouteOptions.Builder {
            this.singleTop = singleTop
            return this
        }

        /**
         * A non-null route wins: its hash comes from NavDestination.createRoute. Otherwise
         * routeHash is used as it is.
         */
        public fun build(): RouteOptions = route?.let { routeStr ->
            RouteOptions(
                singleTop,
                saveState,
                routeStr,
                popUpToInclusive,
                popUpToSaveState,
                enterAnim,
                exitAnim,
                popExitAnim,
                popUpToId
            )
        } ?: RouteOptions(
            singleTop,
            saveState,
            routeHash,
            popUpToInclusive,
            popUpToSaveState,
            enterAnim,
            exitAnim,
            popExitAnim,
            popUpToId
        )
    }
}
