package app.models

import io.realm.RealmObject
import x6.c_2

/**
 * Because every parameter has a default, the class also gets the no-argument constructor that
 * Realm needs.
 */
open class ToolModel(
    toolId: Int = 0,
    toolType: String = "",
    cardId: String = ""
) : RealmObject() {

    @c_2("tool_ID")
    var toolId = toolId
        get
        set

    @c_2("ToolType")
    var toolType = toolType
        get
        set

    @c_2("card_ID")
    var cardId = cardId
        get
        set
}
