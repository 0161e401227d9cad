/*
 * Holds a control point record that is stored in Realm and keyed by cp_ID. Its description is the
 * title shown through Titled, and objId, lastEditorId and lastEditDate are kept and serialized but
 * have no accessor here.
 */
package app.records

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import app.filterlist.Titled

open class ControlPoint : RealmObject(), Titled{
    @PrimaryKey
    @SerializedName("cp_ID")
    private var cpId: Int = 0
    fun getCpIdKey() = cpId
    @SerializedName("Obj_ID")
    private var objId: Int = 0
    @SerializedName("Descr")
    private var descr: String = ""
    fun getDescrKey(): String = descr;
    @SerializedName("LastEditor_ID")
    private var lastEditorId: Int = 9
    @SerializedName("LastEditDate")
    private var lastEditDate: String = ""

    override fun getTitle(): String {
        return descr
    }

    companion object {

    }
}
