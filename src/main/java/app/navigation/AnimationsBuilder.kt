package app.navigation

/**
 * Animation ids collected by RouteOptionsBuilder.anim; -1 leaves one unset.
 */
public class AnimationsBuilder {
    public var enterAnim: Int = -1
    public var exitAnim: Int = -1
    public var popExitAnim: Int = -1
    public var popUpToAnim: Int = -1
}
