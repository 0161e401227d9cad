/*
 * Stores a tool's id, type and card id in Realm. The defaults let Realm build it with no
 * arguments, and the SerializedName keys name its JSON fields.
 */
package app.models

import io.realm.RealmObject
import com.google.gson.annotations.SerializedName

open class ToolModel(
    toolId: Int = 0,
    toolType: String = "",
    cardId: String = ""
) : RealmObject() {

    @SerializedName("tool_ID")
    var toolId = toolId
        get
        set

    @SerializedName("ToolType")
    var toolType = toolType
        get
        set

    @SerializedName("card_ID")
    var cardId = cardId
        get
        set
}
